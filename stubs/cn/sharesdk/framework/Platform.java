/* Stand-in for the ShareSDK social sharing service (see ShareSDK.java): a platform by its name. */
package cn.sharesdk.framework;

public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
