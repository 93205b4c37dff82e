// Small stand-in for the maker's UMS library response type (DynamicBrandingResponse): the branding
// data Gson reads from the server's JSON, with only the getters the app calls.
package com.belrito.android.umslibrary.response;

import java.util.ArrayList;
import java.util.List;

public class DynamicBrandingResponse {

    private String xsiEndpointUrl;
    private String xsiActionsPath;
    private Branding branding;

    public Branding getBranding() {
        return branding;
    }

    public String getXsiEndpointUrl() {
        return xsiEndpointUrl;
    }

    public String getXsiActionsPath() {
        return xsiActionsPath;
    }

    public static class Branding {
        // lists left out of the JSON read as empty (Gson keeps these initial values)
        private List<Color> colors = new ArrayList<>();
        private List<Text> text = new ArrayList<>();
        private Image images;
        private Boolean usernameAndPasswordPasteEditActionEnabled;

        public List<Color> getColors() {
            return colors;
        }

        public List<Text> getText() {
            return text;
        }

        public Image getImages() {
            return images;
        }

        /** The server's value, or defaultValue when the response does not carry one. */
        public boolean isUsernameAndPasswordPasteEditActionEnabled(boolean defaultValue) {
            return usernameAndPasswordPasteEditActionEnabled != null ? usernameAndPasswordPasteEditActionEnabled : defaultValue;
        }
    }

    public static class Color {
        private String name;
        private String hex;

        public String getName() {
            return name;
        }

        public String getHex() {
            return hex;
        }
    }

    public static class Text {
        private String name;
        private String language;
        private String string;

        public String getName() {
            return name;
        }

        public String getLanguage() {
            return language;
        }

        public String getString() {
            return string;
        }
    }

    public static class Image {
        private String src;

        public String getSrc() {
            return src;
        }
    }
}
