package com.fc.tjcpl.sdk.download;

import java.io.IOException;
import java.io.RandomAccessFile;

/** A part file's writer: a RandomAccessFile that can force its content to the disk. */
public final class RandomAccessWriter extends RandomAccessFile {

    public RandomAccessWriter(String path, String mode) throws IOException {
        super(path, mode);
    }

    public void sync() throws IOException {
        getFD().sync();
    }
}
