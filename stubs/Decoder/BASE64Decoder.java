/* Stand-in for the Decoder base64 classes (served by no registry): hands on to java.util.Base64. */
package Decoder;

public class BASE64Decoder {
    public byte[] decodeBuffer(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
