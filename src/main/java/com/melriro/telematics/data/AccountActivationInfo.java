/*
 * Holds the codes, owner flag, reference, display names and status of one account being activated,
 * and carries them between Android components as a Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, since Parcel values are positional. equals
 * and hashCode rely on account id, activation code and reference, and equals also compares the
 * owner flag. So two instances that differ only in label, alias, extra or contact code, status or
 * activated flag count as equal.
 */
package com.melriro.telematics.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.melriro.telematics.authentication.onboarding.activation.model.ActivationStatus;
import org.apache.commons.lang3.StringUtils;

public class AccountActivationInfo implements android.os.Parcelable {

    /**
     * Required by Parcelable; rebuilds an instance through the protected Parcel constructor.
     */
    public static final Creator<AccountActivationInfo> CREATOR = new
            Creator<AccountActivationInfo>() {

                @Override
                public AccountActivationInfo createFromParcel(Parcel source) {
                    return new AccountActivationInfo(source);
                }

                @Override
                public AccountActivationInfo[] newArray(int size) {
                    return new AccountActivationInfo[size];
                }
            };

    /**
     * Starts false for every constructor; only setActivated or a parcelled byte changes it.
     */
    private boolean activated = false;
    private String accountId;
    private String activationCode;
    private String extraCode;
    private String contactCode;
    private boolean owner;
    private String reference;
    private String label;
    private String alias;
    private ActivationStatus status;

    public AccountActivationInfo(String id, String code, boolean owner) {
        this.accountId = id;
        this.activationCode = code;
        this.owner = owner;
    }

    /**
     * Builds an owner entry from a code alone; account id and reference stay null until set.
     */
    public AccountActivationInfo(String code) {
        activationCode = code;
        owner = true;
    }

    public boolean isActivated() {
        return activated;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getExtraCode() { return extraCode; }

    public String getContactCode() {
        return contactCode;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof AccountActivationInfo)
        {
            AccountActivationInfo other = (AccountActivationInfo) obj;
            // StringUtils.equals treats two nulls as equal, so entries with missing ids or
            // references can still match.
            return StringUtils.equals(accountId, other.accountId)
                    && StringUtils.equals(activationCode, other.activationCode)
                    && owner == other.owner
                    && StringUtils.equals(reference, other.reference);
        }
        return false;
    }

    public String getLabel() {
        return label;
    }

    public String getReference() {
        return reference;
    }

    /**
     * The phone identifier travels as the reference.
     */
    public String getPhoneIdentifier() {
        return reference;
    }

    public ActivationStatus getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        // Null fields add 0, so an instance with id, code and reference all null hashes to
        // 3*31*31*31 = 89373; owner is left out, so equal objects still get equal hashes.
        int hash = 3;
        hash = 31 * hash
                + (null == this.accountId ? 0 : this.accountId.hashCode());
        hash = 31 * hash
                + (null == this.activationCode ? 0 :
                this.activationCode.hashCode());
        hash = 31 * hash
                + (null == this.reference ? 0 : this.reference.hashCode());
        return hash;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    public void setContactCode(String contactCode) {
        this.contactCode = contactCode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setStatus(ActivationStatus status) {
        this.status = status;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        // Only id, code and owner appear, so reference, label and status are absent from any log
        // built with this.
        return String.format("id:%s, code:%s, isOwner:%s",
                getAccountId(), getActivationCode(),
                Boolean.toString(isOwner()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountId);
        dest.writeString(this.activationCode);
        // Booleans go into the Parcel as one byte, 1 or 0; the reader maps any nonzero byte to
        // true.
        dest.writeByte(owner ? (byte) 1 : (byte) 0);
        dest.writeString(this.reference);
        dest.writeString(this.label);
        dest.writeString(this.extraCode);
        dest.writeString(this.contactCode);
        dest.writeByte(activated ? (byte) 1 : (byte) 0);
        dest.writeString(this.alias);

        // A null status is written as -1 so the reader always finds an int at this position.
        if(status != null) {
            dest.writeInt(status.code);
        }
        else {
            dest.writeInt(-1);
        }
    }

    public AccountActivationInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    protected AccountActivationInfo(Parcel in) {
        this.accountId = in.readString();
        this.activationCode = in.readString();
        this.owner = in.readByte() != 0;
        this.reference = in.readString();
        this.label = in.readString();
        this.extraCode = in.readString();
        this.contactCode = in.readString();
        this.activated = in.readByte() != 0;
        this.alias = in.readString();
        // -1 marks a missing status but is still wrapped
        status = new ActivationStatus(in.readInt());
    }
}
