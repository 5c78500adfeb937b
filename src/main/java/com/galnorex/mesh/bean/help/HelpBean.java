/*
 * Mirrors a nested help document. A titled page holds content entries, each entry has one
 * sub-section, and each sub-section holds a list of image and text pairs.
 */
package com.galnorex.mesh.bean.help;

import java.util.List;

public class HelpBean {

    public String title;
    public List<ContentBean> content;

    public static class ContentBean {
        public String nav_title;
        public String sub_title;
        public SubContentBean sub_content;
    }

    public static class SubContentBean {
        public String child_nav_title;
        public String child_title;
        public List<ChildContentBean> child_content;
    }

    public static class ChildContentBean {
        public String help_image;
        public String help_content;
    }
}
