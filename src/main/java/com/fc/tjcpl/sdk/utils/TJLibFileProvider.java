package com.fc.tjcpl.sdk.utils;

import android.support.v4.content.FileProvider;

/** The SDK's own FileProvider (authority <package>.tjfileprovider) for handing APKs to the installer. */
public class TJLibFileProvider extends FileProvider {
}
