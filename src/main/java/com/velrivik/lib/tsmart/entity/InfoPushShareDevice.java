/*
 * Holds one device share invitation: its invite id and the sharer's phone number and email, where
 * either contact field may be the one that is filled.
 */
package com.velrivik.lib.tsmart.entity;

/**
 * 设备分享邀请（infoType 1 的 data）。
 */
public class InfoPushShareDevice {

    private String inviteId;
    /**
     * 分享者的手机号，没有时看 email
     */
    private String phone;
    private String email;

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
