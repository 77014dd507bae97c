/*
 * Collects the data entered for one boucher and its ticket: code, company, center, name and
 * document, then ticket number, amount, kilometers, wait time and observations, plus local paths
 * and remote URLs for a ticket photo and for JPG and SVG signature images. Every value, numbers
 * included, is a String, and with only the implicit no-argument constructor the object is filled
 * step by step through the setters.
 */
package com.ixvidex.driver.models;

public class BoucherModel {

    /**
     * All sixteen fields start as empty strings rather than null, so a fresh instance can be read,
     * joined or compared with equals without a null check; a setter given null does store null,
     * which drops that guarantee for that field.
     */
    private String boucherCode = "", boucherCompany = "", boucherCenter = "", boucherName = "", boucherDocument = "",
            ticketNumber = "", ticketAmount = "", ticketKilometers = "", ticketWaitTime = "", ticketObservations = "",
            ticketPhotoPath = "", ticketPhotoUrl = "", signatureJpgPath = "", signatureSvgPath = "",
            signatureJpgUrl = "", signatureSvgUrl = "";

    public String getBoucherCenter() {
        return boucherCenter;
    }

    public String getBoucherCode() {
        return boucherCode;
    }

    public String getBoucherCompany() {
        return boucherCompany;
    }

    public String getBoucherDocument() {
        return boucherDocument;
    }

    public String getBoucherName() {
        return boucherName;
    }

    public String getSignatureJpgPath() {
        return signatureJpgPath;
    }

    public String getSignatureJpgUrl() {
        return signatureJpgUrl;
    }

    public String getSignatureSvgPath() {
        return signatureSvgPath;
    }

    public String getSignatureSvgUrl() {
        return signatureSvgUrl;
    }

    public String getTicketAmount() {
        return ticketAmount;
    }

    public String getTicketKilometers() {
        return ticketKilometers;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getTicketObservations() {
        return ticketObservations;
    }

    public String getTicketPhotoPath() {
        return ticketPhotoPath;
    }

    public String getTicketPhotoUrl() {
        return ticketPhotoUrl;
    }

    public String getTicketWaitTime() {
        return ticketWaitTime;
    }

    public void setBoucherCenter(String boucherCenter) {
        this.boucherCenter = boucherCenter;
    }

    public void setBoucherCode(String boucherCode) {
        this.boucherCode = boucherCode;
    }

    public void setBoucherCompany(String boucherCompany) {
        this.boucherCompany = boucherCompany;
    }

    public void setBoucherDocument(String boucherDocument) {
        this.boucherDocument = boucherDocument;
    }

    public void setBoucherName(String boucherName) {
        this.boucherName = boucherName;
    }

    public void setSignatureJpgPath(String signatureJpgPath) {
        this.signatureJpgPath = signatureJpgPath;
    }

    public void setSignatureJpgUrl(String signatureJpgUrl) {
        this.signatureJpgUrl = signatureJpgUrl;
    }

    public void setSignatureSvgPath(String signatureSvgPath) {
        this.signatureSvgPath = signatureSvgPath;
    }

    public void setSignatureSvgUrl(String signatureSvgUrl) {
        this.signatureSvgUrl = signatureSvgUrl;
    }

    /**
     * Amount, kilometers and wait time are taken as text with no parsing, so "12.5", "12,5" and ""
     * are all stored unchanged and any numeric check is up to the caller.
     */
    public void setTicketAmount(String ticketAmount) {
        this.ticketAmount = ticketAmount;
    }

    public void setTicketKilometers(String ticketKilometers) {
        this.ticketKilometers = ticketKilometers;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setTicketObservations(String ticketObservations) {
        this.ticketObservations = ticketObservations;
    }

    /**
     * Each Path field is independent of its Url field, so setting a local photo path leaves
     * ticketPhotoUrl untouched; every path and URL must be set on its own.
     */
    public void setTicketPhotoPath(String ticketPhotoPath) {
        this.ticketPhotoPath = ticketPhotoPath;
    }

    public void setTicketPhotoUrl(String ticketPhotoUrl) {
        this.ticketPhotoUrl = ticketPhotoUrl;
    }

    public void setTicketWaitTime(String ticketWaitTime) {
        this.ticketWaitTime = ticketWaitTime;
    }

}
