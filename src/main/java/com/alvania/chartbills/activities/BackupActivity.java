/*
 * Backs up all local records to Google Drive as a JSON file and restores a chosen backup. onCreate
 * calls signIn; handleSignInResult or onActivityResult then reaches initDrive, which builds the
 * Drive client and adapter and calls loadBackupFiles to list, read and parse each file into the
 * list. The button runs startBackup, which uploads the records, and tapping a row asks before
 * restoreBackup overwrites the database. fab and progressBar are shared by every step: each start
 * disables the button and shows an indeterminate bar, and each finish or error resets them.
 */
package com.alvania.chartbills.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.google.android.gms.common.api.CommonStatusCodes;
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
import com.alvania.chartbills.models.Backup;
import com.alvania.chartbills.models.DriveBackup;
import com.alvania.chartbills.models.Record;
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

public class BackupActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
   /**
    * Set in initDrive together with driveService; holds the Backup rows shown in listView.
    */
   private BackupAdapter adapter;
   /**
    * The backup being uploaded; startBackup replaces it on each run, and the upload's completion
    * callback fills in its Drive id before adding it to the list.
    */
   private Backup currentBackup;
   private SQLiteHelper database;
   /**
    * Null until initDrive runs; loadBackupFiles skips the query while it is null.
    */
   private DriveServiceHelper driveService;
   private FloatingActionButton fab;
   private ListView listView;
   private ProgressBar progressBar;
   private ConstraintLayout rootLayout;
   /**
    * Rebuilt on every signIn call; handleSignInResult uses it for the account picker intent.
    */
   private GoogleSignInClient signInClient;

   /**
    * Called when listing files fails. A recoverable auth error asks for consent, and
    * onActivityResult reloads the list on RESULT_OK; any other error disables backups and offers a
    * retry that calls loadBackupFiles again.
    */
   private final void handleQueryError(Exception error) {
      if (error instanceof UserRecoverableAuthIOException) {
         // The user has to grant access first; the result comes back with RC_O_AUTH_IN
         this.startActivityForResult(((UserRecoverableAuthIOException) error).getIntent(), Constants.RC_O_AUTH_IN);
      } else {
         this.fab.setEnabled(false);
         this.progressBar.setIndeterminate(false);
         this.progressBar.setVisibility(View.GONE);
         // LENGTH_INDEFINITE keeps the message until the user acts.
         Snackbar.make(this.rootLayout, R.string.backup_list_error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> this.retryLoadBackupFiles(view)).show();
         Log.e("BackupActivity", "Unable to query files.", error);
      }
   }

   /**
    * getResult throws ApiException when sign-in failed, so a signed-in account goes straight to
    * initDrive and only failures reach the catch.
    */
   private final void handleSignInResult(Task<GoogleSignInAccount> task) {
      try {
         this.initDrive(task.getResult(ApiException.class));
      } catch (ApiException e) {
         // Sign-in required, so show the account picker
         if (e.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
            this.progressBar.setIndeterminate(true);
            this.progressBar.setVisibility(View.VISIBLE);
            this.startActivityForResult(this.signInClient.getSignInIntent(), Constants.RC_SIGN_IN);
         } else {
            this.fab.setEnabled(false);
            this.progressBar.setIndeterminate(false);
            this.progressBar.setVisibility(View.GONE);
            Snackbar.make(this.rootLayout, R.string.backup_list_error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, new CallbackIfSignInFailed(this)).show();
         }
      }
   }

   /**
    * Must run before loadBackupFiles and startBackup, since both use the driveService and adapter
    * it creates. A fresh adapter replaces any list from an earlier sign-in.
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
    * FileListCallback re-enables the button and fills the list; handleQueryError handles a failed
    * query.
    */
   private final void loadBackupFiles() {
      this.fab.setEnabled(false);
      this.progressBar.setIndeterminate(true);
      this.progressBar.setVisibility(View.VISIBLE);
      if (this.driveService != null) {
         this.driveService.listFiles().addOnCompleteListener(new FileListCallback(this)).addOnFailureListener(error -> this.handleQueryError(error));
      }
   }

   /**
    * Every local record is replaced by the backup's records.
    */
   private final void restoreBackup(Backup backup, DialogInterface dialog, int which) {
      this.database.setRecords(backup.getRecords());
      // RESULT_OK is returned only here, after the database write; back and the home arrow report
      // RESULT_CANCELED.
      this.setResult(RESULT_OK);
      this.finish();
      Toast.makeText(this, R.string.backup_backup_restored, Toast.LENGTH_LONG).show();
   }

   private final void retryLoadBackupFiles(View it) {
      this.loadBackupFiles();
   }

   private final void retrySignIn(View it) {
      this.signIn();
   }

   /**
    * Same as retrySignIn; the two differ only in which Snackbar uses them.
    */
   private final void retrySignInAfterCancel(View it) {
      this.signIn();
   }

   /**
    * Asks for the drive.appdata scope and the email on top of the default sign-in options, then
    * tries silent sign-in; SignInCallback passes the outcome to handleSignInResult, which falls
    * back to the account picker when needed.
    */
   private final void signIn() {
      this.fab.setEnabled(false);
      this.progressBar.setIndeterminate(true);
      this.progressBar.setVisibility(View.VISIBLE);
      this.signInClient = GoogleSignIn.getClient(this, (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)).requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).requestEmail().build());
      this.signInClient.silentSignIn().addOnCompleteListener(new SignInCallback(this));
   }

   /**
    * Snapshots all records with Status.ALL, serializes them with Gson into the temp file and
    * uploads it; the Drive file name is the decimal millisecond value of the backup's date.
    */
   private final void startBackup() {
      this.fab.setEnabled(false);
      this.progressBar.setIndeterminate(true);
      this.progressBar.setVisibility(View.VISIBLE);
      Date date = new Date();
      String fileName = Long.toString(date.getTime());
      // Created without a file id; this same object takes the uploaded file's id and is added to
      // the list once the upload succeeds.
      this.currentBackup = new Backup(null, date, this.database.getRecords(Status.ALL));
      File backupFile = this.writeTempFile((new Gson()).toJson(this.currentBackup));
      Task task = this.driveService.uploadFile(fileName, backupFile, "text/plain", null);
      // A completion listener runs whether the upload succeeded or failed; only a success adds the
      // backup, and failures also reach UploadFailure.
      task = task.addOnCompleteListener(new OnCompleteListener() {
         @Override
         public void onComplete(Task task) {
            // Runs on the UI thread because it touches views and the adapter.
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

                  // Added directly instead of reloading the list, then sorted into place with the
                  // same comparator the list load uses.
                  activity.adapter.add(activity.currentBackup);
                  activity.adapter.sort(Constants.BACKUP_COMPARATOR);

                  Toast.makeText(BackupActivity.this, R.string.backup_backup_done, Toast.LENGTH_SHORT).show();
               }
            });
         }
      });
      // addOnCompleteListener returns the same task, so on failure both listeners run: the
      // completion one resets the UI and returns, this one shows the error.
      task.addOnFailureListener(new UploadFailure(this));
   }

   /**
    * Pairs a parsed file with its Drive id; the cast throws ClassCastException if getRecords
    * returns a List that is not an ArrayList.
    */
   private final Backup toBackup(String fileId, DriveBackup driveBackup) {
      return new Backup(fileId, driveBackup.getDate(), (ArrayList<Record>) driveBackup.getRecords());
   }

   /**
    * Always writes to the same file, FileName, in the app's external files directory, deleting any
    * previous copy first, so each backup overwrites the last temp file. Returns null after
    * printing the stack trace when creating or writing fails.
    */
   private final File writeTempFile(String backupText) {
      File directory = this.getExternalFilesDir(null);
      FileWriter writer;
      File file = new File(directory, "FileName");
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
            // Closing in finally releases the writer even when write throws; that IOException then
            // reaches the catch below.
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
      // RC_SIGN_IN: account picker, RC_O_AUTH_IN: access grant for Drive
      if (requestCode == Constants.RC_SIGN_IN || requestCode == Constants.RC_O_AUTH_IN) {
         // Cancelling either screen offers a retry that restarts sign-in; any other result code
         // other than OK does nothing.
         if (resultCode != RESULT_OK) {
            if (resultCode == RESULT_CANCELED) {
               this.progressBar.setIndeterminate(false);
               this.progressBar.setVisibility(View.GONE);
               Snackbar.make(this.rootLayout, R.string.signin_cancelled, Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, new RetryAfterCancel(this)).show();
            }
         } else {
            // On OK the account picker result goes to initDrive; a granted access request only
            // needs the list reloaded, since the Drive client already exists.
            if (requestCode != Constants.RC_O_AUTH_IN) {
               this.initDrive(GoogleSignIn.getSignedInAccountFromIntent(data).getResult());
            } else {
               this.loadBackupFiles();
            }
         }

      }
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      // Reports RESULT_CANCELED; only a restore reports RESULT_OK.
      this.setResult(RESULT_CANCELED);
      this.finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.deepBlue));
      this.setContentView(R.layout.activity_backup);

      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
      // Created before signIn so startBackup and restoreBackup have the database ready.
      this.database = new SQLiteHelper(Constants.DATABASE_NAME, Constants.DATABASE_VERSION, this.getApplicationContext());
      Toolbar toolbar = this.findViewById(R.id.toolbar);
      TextView emptyView = this.findViewById(R.id.empty);
      this.rootLayout = this.findViewById(R.id.coordinator_layout);
      this.progressBar = this.findViewById(R.id.progress_bar);
      this.fab = this.findViewById(R.id.fab);
      this.listView = this.findViewById(R.id.list_view);
      // The empty view shows while the adapter has no rows or is not set yet.
      listView.setEmptyView(emptyView);
      listView.setOnItemClickListener(this);
      // The button starts a backup; it stays disabled from signIn until a file list loads.
      fab.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            BackupActivity.this.startBackup();
         }
      });
      this.setSupportActionBar(toolbar);
      ActionBar supportActionBar = this.getSupportActionBar();
      if (supportActionBar != null) {
         supportActionBar.setDisplayHomeAsUpEnabled(true);
         supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
      }

      // Sign-in runs on each creation, so a recreated activity signs in and reloads the list
      // again.
      this.signIn();
   }

   /**
    * Asks for confirmation first; only the positive button restores, through RestoreCallback, and
    * cancel does nothing.
    */
   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      Backup backup = this.adapter.getItem(position);
      if (backup != null) {
         new AlertDialog.Builder(this).setPositiveButton(R.string.backup_overwrite, new RestoreCallback(this, backup)).setNegativeButton(R.string.cancel, null).setMessage(R.string.backup_overwrite_no).setTitle(R.string.backup_overwrite_yes).show();
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // android.R.id.home is the toolbar's back arrow.
      if (item.getItemId() != android.R.id.home) {
         return false;
      } else {
         this.setResult(RESULT_CANCELED);
         this.finish();
         return true;
      }
   }

   /**
    * Only reports in a toast whether the last signed-in account already has the drive.appdata
    * scope; it does not change the sign-in flow.
    */
   @Override
   public void onStart() {
      super.onStart();
      GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
      boolean loggedIn = false;
      if (signedInAccount != null) {
         Scope scope = new Scope("https://www.googleapis.com/auth/drive.appdata");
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

      Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
   }

   /**
    * Adds a success listener to the completed list query, so onFileList runs only when listing
    * succeeded; failures go to the listener loadBackupFiles adds.
    */
   class FileListCallback implements OnCompleteListener {
      private final BackupActivity activity;

      FileListCallback(BackupActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onComplete(Task task) {
         task.addOnSuccessListener(new OnSuccessListener() {
            // A parse failure or a null result is logged at debug level and that file is skipped,
            // so one bad file does not stop the others.
            private void addBackup(com.google.api.services.drive.model.File file, String content) {
               try {
                  BackupActivity activity = FileListCallback.this.activity;
                  DriveBackup driveBackup = new Gson().fromJson(content, DriveBackup.class);
                  Objects.requireNonNull(driveBackup);
                  activity.adapter.add(activity.toBackup(file.getId(), driveBackup));
                  // The reads finish after onFileList's sort, so each added backup is sorted in.
                  activity.adapter.sort(Constants.BACKUP_COMPARATOR);
               } catch (Exception e) {
                  Log.d("Excep in reading files", e.toString());
               }
            }

            // Clears the list before the reads start, so a reload does not duplicate rows; each
            // file is then read separately and added when its read succeeds, in whatever order the
            // reads finish.
            public void onFileList(FileList fileList) {
               BackupActivity activity = FileListCallback.this.activity;
               activity.fab.setEnabled(true);
               activity.progressBar.setIndeterminate(false);
               activity.progressBar.setVisibility(View.GONE);
               activity.adapter.clear();
               for (com.google.api.services.drive.model.File file : fileList.getFiles()) {
                  activity.driveService.readFile(file.getId()).addOnSuccessListener(result -> this.addBackup(file, result));
               }
               activity.adapter.sort(Constants.BACKUP_COMPARATOR);
            }

            @Override
            public void onSuccess(Object result) {
               this.onFileList((FileList) result);
            }
         });
      }
   }

   /**
    * Holds the backup chosen in onItemClick until the dialog's positive button is pressed.
    */
   class RestoreCallback implements DialogInterface.OnClickListener {
      private final BackupActivity activity;
      private final Backup backup;

      RestoreCallback(BackupActivity activity, Backup backup) {
         this.activity = activity;
         this.backup = backup;
      }

      @Override
      public final void onClick(DialogInterface it, int which) {
         this.activity.restoreBackup(this.backup, it, which);
      }
   }

   /**
    * Runs alongside the upload's completion listener; it shows a toast and a retry Snackbar that
    * starts a fresh backup through RetryBackup.
    */
   class UploadFailure implements OnFailureListener {
      private final BackupActivity activity;

      UploadFailure(BackupActivity activity) {
         this.activity = activity;
      }

      @Override
      public final void onFailure(Exception e) {
         Toast.makeText(this.activity, "Something went wrong", Toast.LENGTH_LONG).show();
         this.activity.fab.setEnabled(true);
         this.activity.progressBar.setIndeterminate(false);
         this.activity.progressBar.setVisibility(View.GONE);
         Snackbar.make(this.activity.rootLayout, R.string.backup_error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, new RetryBackup(this.activity)).show();
      }
   }

   class RetryAfterCancel implements View.OnClickListener {
      private final BackupActivity activity;

      RetryAfterCancel(BackupActivity activity) {
         this.activity = activity;
      }

      @Override
      public final void onClick(View it) {
         this.activity.retrySignInAfterCancel(it);
      }
   }

   class RetryBackup implements View.OnClickListener {
      private final BackupActivity activity;

      RetryBackup(BackupActivity activity) {
         this.activity = activity;
      }

      @Override
      public final void onClick(View it) {
         this.activity.startBackup();
      }
   }

   /**
    * Retry used after silent sign-in fails with a status other than SIGN_IN_REQUIRED.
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

   /**
    * Hands the silent sign-in task to handleSignInResult.
    */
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
