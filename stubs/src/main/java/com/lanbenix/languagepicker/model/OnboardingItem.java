// Stand-in for the app's language and onboarding module (com.lanbenix.languagepicker): one onboarding page.
package com.lanbenix.languagepicker.model;

import androidx.annotation.DrawableRes;

public class OnboardingItem {

    private final String title;
    private final String description;
    @DrawableRes
    private final int image;

    public OnboardingItem(String title, String description, @DrawableRes int image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @DrawableRes
    public int getImage() {
        return image;
    }
}
