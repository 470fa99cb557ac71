package utils;

/**
 * Holds a server response body; the content server answers plain JSON, so the body is handed
 * through as it is.
 */
public class ResponseParser {
    private String data;

    public void setData(String response) {
        data = response;
    }

    public String getData() {
        return data;
    }
}
