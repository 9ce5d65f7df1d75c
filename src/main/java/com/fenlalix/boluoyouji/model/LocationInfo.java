/*
 * Holds the detail page of one place: a title, picture URLs, a summary, tips and a story. Summary,
 * tips and story also have setters, so they can be filled or replaced after creation.
 */
package com.fenlalix.boluoyouji.model;

/**
 * 景点详情 (LocationInfo, LocationInfoNew, UserLocInfo)
 */
public class LocationInfo {
    private String title;
    /**
     * The arrays have no default, so getPic and getTips may return null. Check them before
     * iterating.
     */
    private String[] pic;
    private String summary;
    private String[] tips;
    private String story;

    public String getTitle() {
        return title;
    }

    public String[] getPic() {
        return pic;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String[] getTips() {
        return tips;
    }

    public void setTips(String[] tips) {
        this.tips = tips;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }
}
