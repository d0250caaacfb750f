package com.weltario.play.bean;

import java.util.List;

/** Reply of inviteInfo.do: invite count and the bonus tiers. */
public class FacebookBean {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private List<Bonus> bonusList;
        private int inviteCount;

        public List<Bonus> getBonusList() { return bonusList; }
        public int getInviteCount() { return inviteCount; }
    }

    /** One bonus tier: reached at {@code level} invites; ishown 1 = shown (not yet claimed). */
    public static class Bonus {
        private int ishown;
        private String description;
        private int level;
        private String image;

        public int getIshown() { return ishown; }
        public String getDescription() { return description; }
        public int getLevel() { return level; }
        public String getImage() { return image; }
    }
}
