/*
 * Section covers both list responses and their entries: items holds the entries of a list
 * response, subsections holds nested sections of one entry, and each entry carries a title,
 * content, image and link.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson models of the backend's section lists (external links, embassies, guide books).
 */
public class Sections {

    /**
     * Static, so Gson can build it without an enclosing Sections instance.
     */
    public static class Section {

        private List<Section> items = new ArrayList<>();
        private List<Section> subsections = new ArrayList<>();
        private int sectionId;
        private String title;
        private String content;
        private String image;
        /**
         * The guide book screen opens this link, adding an http scheme when it has none.
         */
        private String link;

        public List<Section> getItems() {
            return items;
        }

        public List<Section> getSubsections() {
            return subsections;
        }

        public int getSectionId() {
            return sectionId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}
