/*
 * A plain holder that SegmentDb fills from its table and writes back to it, one object per row.
 */
package com.fc.tjcpl.sdk.download;

/** One byte range of a download, written to its own part file. */
public final class DownloadSegment {
    /**
     * Unique within one url; together the url and id form the table's primary key.
     */
    long id;
    long start;
    long end;
    long downloaded;
    String url;
    String path;

    public DownloadSegment(long id, long start, long end, long downloaded, String url, String path) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.downloaded = downloaded;
        this.url = url;
        this.path = path;
    }

    @Override
    public String toString() {
        return "DownloadSegment{id=" + id + ", start=" + start + ", end=" + end + ", downloaded=" + downloaded
                + ", url=" + url + ", path=" + path + "}";
    }
}
