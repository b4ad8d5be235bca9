package app.image;

import java.io.File;

import key.CacheKey;
import storage.DataSink;

/**
 * Opens and writes files on disk.
 */

public interface FileFetcher {
    /**
     * returns file represented by <code>key</code>.
     */
    File getFile(CacheKey key);

    /**
     * Writes the file for <code>key</code>.
     *
     * @param key  key of file.
     * @param sink writer of the file's data.
     */
    void encode(CacheKey key, DataSink sink);
}
