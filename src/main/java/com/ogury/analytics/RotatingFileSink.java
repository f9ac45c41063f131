/*
 * Writes payloads to files and starts a new file once the current one exceeds a size cap. write
 * decides whether to rotate, finishing the old file and creating a new one. It then either hands
 * an already open stream to the callback or opens the file through a FileOpenTask. onWritten
 * afterwards adds the written size to the current file. The outputStream field is shared by write,
 * onWritten and close, and options.keepStreamOpen decides whether it stays open between writes.
 */
package com.ogury.analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Rotating file sink.
 */
public class RotatingFileSink extends FileSink {

    public final LongPreference prefs;
    public final long maxFileSize;

    public FileOutputStream outputStream;

    public RotatingFileSink(SinkOptions options,
            LongPreference prefs) {
        super(options);

        this.prefs = prefs;

        // Clamps the cap to the range 1024 to 104857600; for example, a requested 500 becomes
        // 1024, and 200 MiB becomes 104857600.
        this.maxFileSize = Math.min(
                Math.max(options.getMaxFileSize(), 1 * 1024),
                100 * 1024 * 1024
        );
    }

    @Override
    public void close() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // Nothing to do
            }

            outputStream = null;
        }
    }

    @Override
    public void write(
            final Payload data,
            final boolean openStream,
            FileOpenTask.StreamCallback callback) {

        boolean firstWrite = super.currentFile == null;

        // A new file is needed when there is none yet or the current one is full
        boolean needsNewFile = true;
        if (super.currentFile != null) {
            // The check uses strictly greater than, so a file that has exactly reached the cap
            // still receives the next payload.
            needsNewFile = super.currentFile.size > maxFileSize;
        }

        if (needsNewFile) {
            if (!firstWrite) {
                if (options.keepStreamOpen) {
                    close();
                }

                // The old file is finished from a copy of its info, because currentFile is
                // replaced right after.
                finishFile(new FileInfo(super.currentFile.file, super.currentFile.name,
                        super.currentFile.size, super.currentFile.lastModified));
            }

            long dateTime = System.currentTimeMillis();
            File file = createFile();
            super.currentFile = new FileInfo(file, file.getName(), 0, dateTime);
            // Stores the new file's creation time under prefs.key; getStoredSize returns this
            // stored value.
            prefs.editor.putLong(prefs.key, dateTime).apply();
        }

        if (options.keepStreamOpen && outputStream != null) {
            // If the stream is already open, use it
            if (callback != null) {
                callback.onStreamOpened(outputStream);
            }

            return;
        }

        FileOpenTask task = new FileOpenTask(super.currentFile.file, true, new FileOpenTask.StreamCallback() {
            @Override
            public void onStreamOpened(FileOutputStream stream) {
                outputStream = stream;

                if (callback != null) {
                    callback.onStreamOpened(stream);
                }
            }
        });

        task.start(data, openStream, new Void[0]);
    }

    @Override
    public void onWritten(boolean isOpen, long writtenSize, Exception exception) {
        // Without keepStreamOpen the stream is closed after every write, so the next write opens a
        // fresh one.
        if (!options.keepStreamOpen) {
            close();
        }

        // Size and modification time change only when isOpen is true, and this size is what drives
        // the next rotation check.
        if (isOpen) {
            super.currentFile.size += writtenSize;
            super.currentFile.lastModified = System.currentTimeMillis();
        }
    }

    @Override
    public long getStoredSize() {
        return prefs.preferences.getLong(prefs.key, prefs.defaultValue);
    }
}
