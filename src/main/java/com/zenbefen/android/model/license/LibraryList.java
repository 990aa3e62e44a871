/*
 * Builds the list of credited libraries, each paired with the string ids of its license title and
 * text. A fresh LinkedList is built on every call, so a caller may change it without affecting
 * later calls.
 */
package com.zenbefen.android.model.license;

import com.zenbefen.android.StringIds;

import java.util.LinkedList;
import java.util.List;

public final class LibraryList {

    /**
     * Private, so the class is never instantiated and only the static getAll is used.
     */
    private LibraryList() {
    }

    /**
     * Twelve entries in fixed display order: nine use the apache2 id pair, two use the mit pair
     * and one uses the facebook pair.
     */
    public static List<Library> getAll() {
        List<Library> libraries = new LinkedList<>();

        libraries.add(new Library("Android Support", "Copyright (c) 2011 The Android Open Source Project",
                StringIds.license_apache2_title, StringIds.license_apache2_description));

        libraries.add(new Library("Facebook Android SDK", "Copyright (c) 2014-present, Facebook, Inc. All rights reserved.\n",
                StringIds.license_facebook_title, StringIds.license_facebook_description));

        libraries.add(new Library("Twitter Kit for Android", "",
                StringIds.license_apache2_title, StringIds.license_apache2_description));

        libraries.add(new Library("Android Weak Handler", "Copyright (c) 2014 Badoo Development",
                StringIds.license_mit_title, StringIds.license_mit_description));

        libraries.add(new Library("OkHttp", "Copyright 2016 Square, Inc.",
                StringIds.license_apache2_title, StringIds.license_apache2_description));

        libraries.add(new Library("Retrofit", "Copyright 2013 Square, Inc.",
                StringIds.license_apache2_title, StringIds.license_apache2_description));

        libraries.add(new Library("Joda-Time", "",
                StringIds.license_apache2_title, StringIds.license_apache2_description));

        libraries.add(new Library("LightBlue Bean SDK for Android", "Copyright (c) 2014 Little Robots",
                StringIds.license_mit_title, StringIds.license_mit_description));

        libraries.add(new Library("MPAndroidChart", "Copyright (c) 2015 Jane Doe.",
                StringIds.license_apache2_title, StringIds.license_apache2_description));

        libraries.add(new Library("Gson", "Copyright 2008 Google Inc",
                StringIds.license_apache2_title, StringIds.license_apache2_description));

        libraries.add(new Library("Gson On Fire", "Copyright (c) 2015 John Roe",
                StringIds.license_apache2_title, StringIds.license_apache2_description));

        libraries.add(new Library("Secure Preferences", "Copyright (c) 2013, Alex Sample, Sam Placeholder",
                StringIds.license_apache2_title, StringIds.license_apache2_description));

        return libraries;
    }

}
