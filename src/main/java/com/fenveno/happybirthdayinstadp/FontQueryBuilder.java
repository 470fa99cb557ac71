package com.fenveno.happybirthdayinstadp;

/**
 * Builds the query of a downloadable-font request for one font family.
 */
public class FontQueryBuilder {
    private final String familyName;

    public FontQueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public String build() {
        return "name=" + familyName + "&weight=400&italic=0&besteffort=true";
    }
}
