/*
 * Each language carries its ISO code, and English's code is what LanguageManager returns when
 * nothing is saved.
 */
package model;

/**
 * The languages the app is offered in, by ISO code.
 */
public enum Language {
    ENGLISH("en");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
