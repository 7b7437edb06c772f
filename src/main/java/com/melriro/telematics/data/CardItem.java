/*
 * Holds the data for one card: text fields, a group, a priority, a cap on items and click
 * listeners, each read and written through plain accessors. Identity is the CardId alone, so
 * equals and hashCode treat two items with the same id as the same card whatever their other
 * fields hold, which lets a hash set or map keep at most one card per id.
 */
package com.melriro.telematics.data;

import android.view.View;

public class CardItem {

    public enum CardGroup{
        DRIVING_FEEDBACK_GROUP,
        APP_UPDATES_GROUP,
        LEADERBOARD_UPDATES,
        MESSAGE_FROM_COMPANY_GROUP,
        OTHER_GROUP
    }

    private String title;

    private  CardGroup group ;

    private CardId cardID;

    private int priority;

    private View.OnClickListener primaryAction;

    private String message;

    private String body;

    private String buttonLabel;

    /**
     * Defaults to 5 until setMaxItems replaces it; no range is checked, so zero or a negative
     * value is stored as given.
     */
    private int maxItems = 5;

    private View.OnClickListener secondaryAction;

    private String secondaryLabel;

    public String getTitle() {
        return title;
    }

    public CardGroup getGroup() {
        return group;
    }

    public CardId getCardID() {
        return cardID;
    }

    /**
     * Second spelling of the id getter; both return the same field.
     */
    public CardId getCardId() {
        return getCardID();
    }

    public int getPriority() {
        return priority;
    }

    public String getMessage() {

        return message;
    }

    public View.OnClickListener getPrimaryAction() {
        return primaryAction;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public View.OnClickListener getSecondaryAction() {
        return secondaryAction;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    public String getBody() {
        return body;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroup(CardGroup group) {
        this.group = group;
    }

    public void setCardID(CardId cardID) {
        this.cardID = cardID;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }


    public void setMessage(String message) {
        this.message = message;
    }


    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }


    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Compares only cardID, by reference, which is enough for enum constants; two items whose ids
     * are both null count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || CardItem.class != obj.getClass()) return false;
        CardItem cardItem = (CardItem) obj;
        if (cardID != cardItem.cardID) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone so it agrees with equals; a null id gives 0, matching the
        // null-equals-null case.
        return cardID != null ? cardID.hashCode() : 0;
    }

    /**
     * This value alone decides whether two items are equal.
     */
    public enum CardId {
        GOOD_CARD_ID,
        BAD_CARD_ID,
        RATE_CARD_ID,
        HOPE_CARD_ID,
        RELEASE_CARD_ID,
        VERSION_CARD_ID,
        SYSTEM_MESSAGE_CARD_ID,
        LEADERBOARD_CARD_ID,
        TOP_10_CARD_ID,
        MARKETING_CARD_ID,
        REWARDS_CARD_ID
    }

}
