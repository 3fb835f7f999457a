package com.evvenix.bean;

/**
 * A video of a post. is_live "1" for a live stream, "0" for a recording. use_backend_url 1: play
 * the addresses in video_urls as the server gives them; 0: the client parses source_url (the
 * page of the video) with parse_type naming the parser to use.
 */
public class VideoBean extends BaseBean {
    private String title;
    private String source_url;
    private String is_live;
    private String parse_type;
    private int use_backend_url;
    private UrlsBean video_urls;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public String getIs_live() {
        return is_live;
    }

    public void setIs_live(String is_live) {
        this.is_live = is_live;
    }

    public String getParse_type() {
        return parse_type;
    }

    public void setParse_type(String parse_type) {
        this.parse_type = parse_type;
    }

    public int getUse_backend_url() {
        return use_backend_url;
    }

    public void setUse_backend_url(int use_backend_url) {
        this.use_backend_url = use_backend_url;
    }

    public UrlsBean getVideo_urls() {
        return video_urls;
    }

    public void setVideo_urls(UrlsBean video_urls) {
        this.video_urls = video_urls;
    }

    /**
     * Site the video comes from, e.g. "爱拍"; the detail page shows a source line for it.
     */
    private String source_site;

    /**
     * Page of the video in the source site's own player (opened by AiPaiPlayerActivity).
     */
    private String aipai_app_url;

    /**
     * File sizes of the downloadable qualities.
     */
    private VideoSizes video_sizes;

    public String getSource_site() {
        return source_site;
    }

    public void setSource_site(String source_site) {
        this.source_site = source_site;
    }

    public String getAipai_app_url() {
        return aipai_app_url;
    }

    public void setAipai_app_url(String aipai_app_url) {
        this.aipai_app_url = aipai_app_url;
    }

    public VideoSizes getVideo_sizes() {
        return video_sizes;
    }

    public void setVideo_sizes(VideoSizes video_sizes) {
        this.video_sizes = video_sizes;
    }

    /**
     * Sizes in bytes, as text, of the super-high (shd), high (hd) and standard (sd) definitions.
     */
    public static class VideoSizes implements java.io.Serializable {
        private String shd;
        private String hd;
        private String sd;

        public String getShd() {
            return shd;
        }

        public void setShd(String shd) {
            this.shd = shd;
        }

        public String getHd() {
            return hd;
        }

        public void setHd(String hd) {
            this.hd = hd;
        }

        public String getSd() {
            return sd;
        }

        public void setSd(String sd) {
            this.sd = sd;
        }
    }
}
