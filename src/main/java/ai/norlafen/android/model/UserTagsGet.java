package ai.norlafen.android.model;

import java.util.List;

/**
 * The user's tags. Each tag also carries a selection flag that is not part of the response: it
 * stays null after parsing until a screen sets it.
 */
public class UserTagsGet extends JsonBase {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        private String name;
        private Boolean selected;

        public String getName() {
            return name;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }
}
