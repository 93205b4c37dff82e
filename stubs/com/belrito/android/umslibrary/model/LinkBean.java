// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.model.LinkBean:
// the configured web links (plain, Gson-readable bean).
package com.belrito.android.umslibrary.model;

import java.util.List;

public class LinkBean {

    /** One web link. target is "ext", "main" or "csw"; encode asks for encoded URL parameters. */
    public static class Link {
        private String ref;
        private String url;
        private String target;
        private boolean enabled;
        private boolean encode;

        public String getRef() {
            return ref;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTarget() {
            return target;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isEncode() {
            return encode;
        }
    }

    /** "direct" lists each link in the menu; any other type shows one support-links entry. */
    private String type;
    private boolean enabled;
    private List<Link> links;

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<Link> getLinks() {
        return links;
    }

    public int getLinkSize() {
        return links != null ? links.size() : 0;
    }
}
