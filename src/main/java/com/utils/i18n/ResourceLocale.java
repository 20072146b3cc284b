/*
 * Pairs a resource base name with a Locale and converts between that pair and names like
 * "messages_de_AT". Equality covers both parts, so it can key a cache.
 */
package com.utils.i18n;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ResourceLocale {
    private final String baseName;
    private final Locale locale;

    public ResourceLocale(String baseName, Locale locale) {
        this.baseName = baseName;
        this.locale = locale;
    }

    /**
     * StringUtils.split drops empty tokens, so "_de_AT" and "de_AT" both give German, Austria.
     */
    public ResourceLocale(String baseName, String localePart) {
        this.baseName = baseName;
        String[] split = StringUtils.split(localePart, '_');
        this.locale = parseLocale(split, 0);
    }

    /**
     * Example: "messages_de_AT" gives base "messages" and locale de_AT. A name with no underscore
     * gets the root locale, and an empty name throws. An underscore inside the base name is read
     * as a locale separator.
     */
    public ResourceLocale(String fullName) {
        String[] split = StringUtils.split(fullName, "_");
        if (split.length >= 1) {
            this.baseName = split[0];
            this.locale = parseLocale(split, 1);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Zero to three remaining parts map to language, country and variant; more parts throw.
     */
    private static Locale parseLocale(String[] parts, int fromIndex) {
        switch(parts.length - fromIndex) {
        case 0:
            return new Locale("");
        case 1:
            return new Locale(parts[fromIndex]);
        case 2:
            return new Locale(parts[fromIndex], parts[fromIndex + 1]);
        case 3:
            return new Locale(parts[fromIndex], parts[fromIndex + 1], parts[fromIndex + 2]);
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Rebuilds the suffix with a leading underscore and stops at the first empty field. A locale
     * with language and variant but no country therefore yields only "_" plus the language.
     */
    public String getLocalePart() {
        if (this.locale.getLanguage().isEmpty()) {
            return "";
        } else if (this.locale.getCountry().isEmpty()) {
            return '_' + this.locale.getLanguage();
        } else {
            return this.locale.getVariant().isEmpty() ? '_' + this.locale.getLanguage() + '_' + this.locale.getCountry() : '_' + this.locale.getLanguage() + '_' + this.locale.getCountry() + '_' + this.locale.getVariant();
        }
    }

    public String getFullName() {
        return this.baseName + this.getLocalePart();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ResourceLocale)) {
            return false;
        } else {
            ResourceLocale rl = (ResourceLocale)o;
            return this.baseName.equals(rl.baseName) && this.locale.equals(rl.locale);
        }
    }

    public int hashCode() {
        return this.locale.hashCode() + this.baseName.hashCode();
    }

    public Locale getLocale() {
        return this.locale;
    }

    public String getBaseName() {
        return this.baseName;
    }
}
