/*
 * Describes one resource by name, url, id and local path, with a checked flag that starts false
 * and plain accessors for every field.
 */
package cn.miverix.mlecture.bean;

public class ResourceInfo {
    private String name;
    private String url;
    private String id;
    private boolean checked;
    private String path;

    /**
     * Sets only url and name; id and path stay null until their setters are called.
     */
    public ResourceInfo(String url, String name) {
        this.url = url;
        this.name = name;
    }
    /**
     * Takes id first, then url and name in the same order as the short constructor, then path.
     */
    public ResourceInfo(String id,String url, String name,String path) {
        this.url = url;
        this.name = name;
        this.id=id;
        this.path=path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }
}
