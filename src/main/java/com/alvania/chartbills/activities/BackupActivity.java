package com.alvania.chartbills.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.alvania.chartbills.R;
import com.alvania.chartbills.adapters.BackupAdapter;
import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Status;
import com.alvania.chartbills.models.DriveBackup;
import com.alvania.chartbills.statics.Constants;
import com.alvania.chartbills.utils.DriveServiceHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

/**
 * Signs in to Google, lists backups stored in Drive, uploads a snapshot of the local records and
 * restores a chosen backup over all local records.
 */
public class BackupActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
   private BackupAdapter adapter;
   private com.alvania.chartbills.models.Backup currentBackup;
   private SQLiteHelper database;
   private DriveServiceHelper driveService;
   private FloatingActionButton fab;
   private ListView listView;
   private ProgressBar progressBar;
   private ConstraintLayout rootLayout;
   private GoogleSignInClient signInClient;

   /**
    * A missing grant sends the user to a grant screen whose result reloads the list; any other
    * error ends with a retry snackbar.
    */
   private final void handleQueryError(Exception error) {
      if (error instanceof UserRecoverableAuthIOException) {
         // The user has to grant access first; the result comes back with request code 1007
         this.startActivityForResult(((UserRecoverableAuthIOException) error).getIntent(), 1007);
      } else {
         // The backup button stays off because no file list could be read.
         this.fab.setEnabled(false);
         ProgressBar progress = this.progressBar;
         progress.setIndeterminate(false);
         progress.setVisibility(View.GONE);
         // -2 is Snackbar.LENGTH_INDEFINITE, so the message stays until the user acts.
         Snackbar.make(this.rootLayout, 2131886415, -2).setAction(R.string.try_again, view -> this.retryLoadBackupFiles(view)).show();
         Log.e("BackupActivity", "Unable to query files.", error);
      }
   }

   private final void handleSignInResult(Task<GoogleSignInAccount> task) {
      try {
         this.initDrive(task.getResult(ApiException.class));
      } catch (ApiException e) {
         // Status code 4: sign-in required, so show the account picker
         if (e.getStatusCode() == 4) {
            ProgressBar progress = this.progressBar;
            progress.setIndeterminate(true);
            progress.setVisibility(View.VISIBLE);
            // Its result reaches onActivityResult, which reads the chosen account from the
            // returned intent.
            this.startActivityForResult(this.signInClient.getSignInIntent(), 1006);
         } else {
            this.fab.setEnabled(false);
            ProgressBar progress = this.progressBar;
            progress.setIndeterminate(false);
            progress.setVisibility(View.GONE);
            Snackbar.make(this.rootLayout, 2131886415, -2).setAction(R.string.try_again, new CallbackIfSignInFailed(this)).show();
         }
      }
   }

   /**
    * Each successful sign-in replaces the Drive service and the adapter, then reloads the list.
    */
   private final void initDrive(GoogleSignInAccount account) {
      GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
      credential.setSelectedAccount(account.getAccount());
      // The drive.root.url setting points the client at another Drive server, such as a local one.
      Drive drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential).setApplicationName("Bill Remainder")
            .setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build();
      this.driveService = new DriveServiceHelper(drive);
      this.adapter = new BackupAdapter(this, this.driveService);
      this.listView.setAdapter(this.adapter);
      this.loadBackupFiles();
   }

   /**
    * Before initDrive has run there is no Drive service, so only the progress state changes.
    */
   private final void loadBackupFiles() {
      this.fab.setEnabled(false);
      ProgressBar progress = this.progressBar;
      progress.setIndeterminate(true);
      progress.setVisibility(View.VISIBLE);
      DriveServiceHelper backupDriveService = this.driveService;
      if (backupDriveService != null) {
         // Failures go to handleQueryError, which handles a missing grant separately.
         backupDriveService.listFiles().addOnCompleteListener(new FileListCallback(this)).addOnFailureListener(error -> this.handleQueryError(error));
      }
   }

   /**
    * Every local record is replaced by the backup's records; -1 is RESULT_OK.
    */
   private final void restoreBackup(com.alvania.chartbills.models.Backup backup, DialogInterface dialog, int which) {
      this.database.setRecords(backup.getRecords());
      this.setResult(-1);
      this.finish();
      Toast.makeText((Context) this, R.string.backup_backup_restored, Toast.LENGTH_LONG).show();
   }

   private final void retryLoadBackupFiles(View it) {
      this.loadBackupFiles();
   }

   private final void retrySignIn(View it) {
      this.signIn();
   }

   private final void retrySignInAfterCancel(View it) {
      this.signIn();
   }

   private final void signIn() {
      this.fab.setEnabled(false);
      ProgressBar progress = this.progressBar;
      progress.setIndeterminate(true);
      progress.setVisibility(View.VISIBLE);
      // A new client is built on every attempt, asking for the drive.appdata scope and email.
      this.signInClient = GoogleSignIn.getClient(this, (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)).requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).requestEmail().build());
      // Silent sign-in comes first; the account picker shows only when it reports that sign-in is
      // required.
      Task<GoogleSignInAccount> silentSignIn = this.signInClient.silentSignIn();
      OnCompleteListener<GoogleSignInAccount> callback = new SignInCallback(this);
      silentSignIn.addOnCompleteListener(callback);
   }

   /**
    * The upload is named with the current time in milliseconds: a time of 1234567 ms gives the
    * file name "1234567".
    */
   private final void startBackup() {
      this.fab.setEnabled(false);
      ProgressBar progress = this.progressBar;
      progress.setIndeterminate(true);
      progress.setVisibility(View.VISIBLE);
      Date date = new Date();
      String fileName = Long.toString(date.getTime());
      // Created without a file id; this same object takes the uploaded file's id and is added to
      // the list once the upload succeeds.
      this.currentBackup = new com.alvania.chartbills.models.Backup((String) null, date, this.database.getRecords(Status.ALL));
      // writeTempFile returns null when writing fails, and that null is passed on to uploadFile.
      File backupFile = this.writeTempFile((new Gson()).toJson(this.currentBackup));
      Task task = this.driveService.uploadFile(fileName, backupFile, "text/plain", (String) null);
      // A completion listener runs whether the upload succeeded or failed; only a success adds the
      // backup, and failures also reach UploadFailure.
      task = task.addOnCompleteListener(new OnCompleteListener() {
         @Override
         public void onComplete(Task task) {
            BackupActivity.this.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  BackupActivity.this.fab.setEnabled(true);
                  BackupActivity activity = BackupActivity.this;
                  activity.progressBar.setIndeterminate(false);
                  activity.progressBar.setVisibility(View.GONE);
                  if (!task.isSuccessful()) {
                     return;
                  }
                  activity.currentBackup.setDriveId(((com.google.api.services.drive.model.File) task.getResult()).getId());

                  activity.adapter.add(activity.currentBackup);
                  // Sorted again so the new entry takes its place in comparator order.
                  activity.adapter.sort(Constants.BACKUP_COMPARATOR);

                  Toast.makeText((Context) BackupActivity.this, R.string.backup_backup_done, Toast.LENGTH_SHORT).show();
               }
            });
         }
      });
      OnFailureListener failureListener = new UploadFailure(this);
      task.addOnFailureListener(failureListener);
   }

   private final com.alvania.chartbills.models.Backup toBackup(String getFileId, DriveBackup driveBackup) {
      return new com.alvania.chartbills.models.Backup(getFileId, driveBackup.getDate(), (ArrayList) (driveBackup.getRecords()));
   }

   /**
    * Always uses the same name in the app's external files directory, so each backup replaces the
    * previous temp file; returns null on any IOException.
    */
   private final File writeTempFile(String backupText) {
      File directory = this.getExternalFilesDir(null);
      FileWriter writer;
      File file = new File(directory, "FileName");
      // A file left by an earlier backup is removed first.
      if (file.exists()) {
         file.delete();
      }
      try {
         file.createNewFile();
         writer = new FileWriter(file.getAbsolutePath());
         try {
            // Writes the content to the file
            writer.write(backupText);
         } finally {
            writer.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
      return file;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 1006: account picker, 1007: access grant for Drive
      if (requestCode != 1006 && requestCode != 1007) {
      } else {
         // Cancelling either screen (0) offers a retry that restarts sign-in; any other result
         // code other than OK does nothing.
         if (resultCode != -1) {
            if (resultCode == 0) {
               ProgressBar progress = this.progressBar;
               progress.setIndeterminate(false);
               progress.setVisibility(View.GONE);
               Snackbar snackbar = Snackbar.make(this.rootLayout, R.string.signin_cancelled, -2).setAction(R.string.try_again, new CallbackIfFalseThen(this));

               snackbar.show();
            }
         } else {
            GoogleSignInAccount account;
            // After the picker the account comes from the result intent; after the grant the Drive
            // service already exists, so only the list reloads.
            if (requestCode != 1007) {
               Intent resultData = data;
               Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(resultData);
               // getResult throws when the sign-in task failed.
               Object result = signInTask.getResult();
               account = (GoogleSignInAccount) result;
               this.initDrive(account);
            } else {
               this.loadBackupFiles();
            }
         }

      }
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      // Reports RESULT_CANCELED; only a restore reports -1.
      this.setResult(0);
      this.finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Window window = this.getWindow();
      window.setNavigationBarColor(ContextCompat.getColor((Context) this, R.color.deepBlue));
      this.setContentView(R.layout.activity_backup);
      boolean enabled = true;

      AppCompatDelegate.setCompatVectorFromResourcesEnabled(enabled);
      this.database = new SQLiteHelper("database.sqlite", 2, this.getApplicationContext());
      Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
      TextView emptyView = (TextView) this.findViewById(R.id.empty);
      this.rootLayout = (ConstraintLayout) this.findViewById(R.id.coordinator_layout);
      this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
      this.fab = (FloatingActionButton) this.findViewById(R.id.fab);
      this.listView = (ListView) this.findViewById(R.id.list_view);
      // Shown whenever the list holds no backups.
      listView.setEmptyView((View) emptyView);
      listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
      fab.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            BackupActivity.this.startBackup();
         }
      }));
      this.setSupportActionBar(toolbar);
      ActionBar supportActionBar = this.getSupportActionBar();
      if (supportActionBar != null) {
         supportActionBar.setDisplayHomeAsUpEnabled(enabled);
         supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
      }

      // The list and the backup button become usable only after sign-in sets up Drive.
      this.signIn();
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      com.alvania.chartbills.models.Backup backup = (com.alvania.chartbills.models.Backup) (this.adapter.getItem(position));
      // A restore needs the user to confirm the overwrite in the dialog first.
      if (backup != null) {
         DialogInterface.OnClickListener listener = new Callback(this, backup);
         (new AlertDialog.Builder((Context) this)).setPositiveButton(R.string.backup_overwrite, listener).setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null).setMessage(R.string.backup_overwrite_no).setTitle(R.string.backup_overwrite_yes).show();
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      // 16908332 is android.R.id.home, the toolbar's back arrow.
      if (itemId != 16908332) {
         return false;
      } else {
         this.setResult(0);
         this.finish();
         return true;
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount((Context) this);
      boolean loggedIn = false;
      if (signedInAccount != null) {
         Scope scope = new Scope("https://www.googleapis.com/auth/drive.appdata");
         // A remembered account without the drive.appdata scope counts as not logged in.
         if (GoogleSignIn.hasPermissions(signedInAccount, scope)) {
            loggedIn = true;
         }
      }
      String msg = "";
      if (loggedIn) {
         msg = "Login succesfully";
      } else {
         msg = "Login Not Done";
      }

      Toast.makeText((Context) this, (java.lang.CharSequence) msg, Toast.LENGTH_SHORT).show();
   }

   /**
    * On success the list is cleared and one read is started per file; each backup is added when
    * its read returns.
    */
   class FileListCallback implements OnCompleteListener {
      private final BackupActivity activity;

      FileListCallback(BackupActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onComplete(Task task) {
         task.addOnSuccessListener(new OnSuccessListener() {
            private void addBackup(com.google.api.services.drive.model.File file, String result) {
               String content = result;

               try {
                  BackupActivity pbar = FileListCallback.this.activity;
                  DriveBackup driveBackup = (DriveBackup) (new Gson()).fromJson(content, DriveBackup.class);
                  // A null parse result throws here and falls into the catch, so that file is
                  // skipped while the others still load.
                  Objects.requireNonNull(driveBackup);
                  pbar.adapter.add(pbar.toBackup(file.getId(), driveBackup));
                  // The reads finish after onFileList's sort, so each added backup is sorted in.
                  pbar.adapter.sort(Constants.BACKUP_COMPARATOR);
               } catch (Exception e) {
                  Log.d("Excep in reading files", e.toString());
               }
            }

            public void onFileList(FileList fileList) {
               BackupActivity pbar = FileListCallback.this.activity;
               pbar.fab.setEnabled(true);
               pbar.progressBar.setIndeterminate(false);
               pbar.progressBar.setVisibility(View.GONE);
               // Cleared first so a reload does not duplicate entries.
               pbar.adapter.clear();
               for (com.google.api.services.drive.model.File file : fileList.getFiles()) {
                  pbar.driveService.readFile(file.getId()).addOnSuccessListener(result -> this.addBackup(file, (String) result));
               }
               pbar.adapter.sort(Constants.BACKUP_COMPARATOR);
            }

            @Override
            public void onSuccess(Object result) {
               this.onFileList((FileList) result);
            }
         });
      }
   }

   /**
    * Runs the restore for the backup captured when its item was tapped.
    */
   class Callback implements DialogInterface.OnClickListener {
      private final BackupActivity activity;
      private final com.alvania.chartbills.models.Backup backup;

      Callback(BackupActivity activity, com.alvania.chartbills.models.Backup backup) {
         this.activity = activity;
         this.backup = backup;
      }

      @Override
      public final void onClick(DialogInterface it, int which) {
         this.activity.restoreBackup(this.backup, it, which);
      }
   }

   /**
    * The retry runs a whole new backup with a fresh time-based name.
    */
   class UploadFailure implements OnFailureListener {
      private final BackupActivity activity;

      UploadFailure(BackupActivity activity) {
         this.activity = activity;
      }

      @Override
      public final void onFailure(Exception e) {
         Toast.makeText((Context) this.activity, "Something went wrong", Toast.LENGTH_LONG).show();
         this.activity.fab.setEnabled(true);
         ProgressBar progress = this.activity.progressBar;
         progress.setIndeterminate(false);
         progress.setVisibility(View.GONE);
         Snackbar snackbar = Snackbar.make(this.activity.rootLayout, R.string.backup_error, -2).setAction(R.string.try_again, new CallbackIfTryNowSnackbar(this.activity));

         snackbar.show();
      }
   }

   /**
    * Retry used after the user cancels the picker or the grant screen.
    */
   class CallbackIfFalseThen implements View.OnClickListener {
      private final BackupActivity activity;

      CallbackIfFalseThen(BackupActivity activity) {
         this.activity = activity;
      }

      @Override
      public final void onClick(View it) {
         this.activity.retrySignInAfterCancel(it);
      }
   }

   class CallbackIfTryNowSnackbar implements View.OnClickListener {
      private final BackupActivity activity;

      CallbackIfTryNowSnackbar(BackupActivity activity) {
         this.activity = activity;
      }

      @Override
      public final void onClick(View it) {
         this.activity.startBackup();
      }
   }

   /**
    * Retry used after silent sign-in fails with a status other than 4.
    */
   class CallbackIfSignInFailed implements View.OnClickListener {
      private final BackupActivity activity;

      CallbackIfSignInFailed(BackupActivity activity) {
         this.activity = activity;
      }

      @Override
      public final void onClick(View it) {
         this.activity.retrySignIn(it);
      }
   }

   class SignInCallback implements OnCompleteListener<GoogleSignInAccount> {
      private final BackupActivity activity;

      SignInCallback(BackupActivity activity) {
         this.activity = activity;
      }

      @Override
      public final void onComplete(Task<GoogleSignInAccount> it) {
         this.activity.handleSignInResult(it);
      }
   }
}
