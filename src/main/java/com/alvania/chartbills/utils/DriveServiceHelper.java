package com.alvania.chartbills.utils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.common.io.ByteStreams;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the Drive calls of the backup screen off the main thread; each result arrives as a Task.
 */
public class DriveServiceHelper {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;

    public DriveServiceHelper(Drive drive) {
        this.drive = drive;
    }

    public Task<FileList> listFiles() {
        return Tasks.call(executor, () -> drive.files().list().execute());
    }

    /**
     * The file's content as text.
     */
    public Task<String> readFile(String fileId) {
        return Tasks.call(executor, () -> {
            try (InputStream input = drive.files().get(fileId).executeMediaAsInputStream()) {
                return new String(ByteStreams.toByteArray(input), StandardCharsets.UTF_8);
            }
        });
    }

    /**
     * A null folderId puts the file in the root folder.
     */
    public Task<File> uploadFile(String name, java.io.File file, String mimeType, String folderId) {
        File metadata = new File().setName(name).setMimeType(mimeType)
                .setParents(folderId == null ? null : Collections.singletonList(folderId));
        return Tasks.call(executor, () -> {
            Drive.Files.Create create = drive.files().create(metadata, new FileContent(mimeType, file));
            // One multipart request rather than a resumable session: backups are small.
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            return create.execute();
        });
    }

    public Task<Void> deleteFile(String fileId) {
        return Tasks.call(executor, () -> {
            drive.files().delete(fileId).execute();
            return null;
        });
    }
}
