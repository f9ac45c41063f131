/*
 * Reads a file path from the launching intent, derives a MIME type from its extension, and sends
 * an ACTION_VIEW intent with read permission so another app can show the file. The activity stays
 * invisible. It finishes at once when no path is given or when the intent starts. If no app
 * accepts the intent, a dialog that cannot be cancelled offers a market search for the extension,
 * and the activity finishes only after one of its buttons is pressed.
 */
package com.torlatra.torrent.ClientService;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torlatra.torrent.MainView;
import com.torlatra.torrent.R;

import java.io.File;
import java.util.Locale;

/**
 * Opens a single file in an external app; offers a market search when no app can handle its type.
 */
public class OpenSingleFileActivity extends Activity
{
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        // The theme is set before super.onCreate so that the dialog theme applies to the window.
        if ( MainView.theme == 1 ) {
            setTheme( R.style.Theme_aTorrent_Dark_Dialog );
        } else {
            setTheme( R.style.Theme_aTorrent_Light_Dialog );
        }
        super.onCreate( savedInstanceState );
        // Hidden because the activity only sends an intent or hosts the fallback dialog.
        setVisible( false );

        String path = null;
        // A null intent, missing extras or no "path" key all leave path null, which ends the
        // activity below.
        if ( getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey( "path" ) ) {
            path = getIntent().getStringExtra( "path" );
        }
        if ( path == null ) {
            finish();
            return;
        }

        String ext = null, type = null;
        final Handler handler = new Handler();
        Intent i = new Intent();
        i.setAction( Intent.ACTION_VIEW );
        i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        int index = path.lastIndexOf( '.' );
        if ( index != -1 ) {
            ext = path.substring( index + 1 ).toLowerCase( Locale.US );
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            if ( mime.hasExtension( ext ) )
                type = mime.getMimeTypeFromExtension( ext );
        }
        Uri fileuri;
        File file = new File( path );
        // A file whose parent directory contains the app's external files dir plus "/allfiles"
        // gets a content URI from the FileProvider. Any other path is passed as a plain file URI.
        if ( file.getParent().contains( getExternalFilesDir( null ) + "/allfiles" ) ) {
            fileuri = FileProvider.getUriForFile( getApplicationContext(), "com.torlatra.torrent.fileprovider", file );
        } else {
            fileuri = Uri.fromFile( file );
        }
        Log.d( "fileuri", fileuri.toString() );
        // flac and fb2 are mapped by hand and take precedence over whatever MimeTypeMap returned.
        if ( ext != null && ext.equals( "flac" ) ) {
            i.setDataAndType( fileuri, "audio/flac" );
        } else if ( ext != null && ext.equals( "fb2" ) ) {
            i.setDataAndType( fileuri, "text/*" );
        } else if ( type != null ) {
            i.setDataAndType( fileuri, type );
        } else {
            i.setDataAndType( fileuri, "*/*" );
        }

        try {
            i.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
            startActivity( i );
            finish();
        } catch ( ActivityNotFoundException e ) {
            final OpenSingleFileActivity activity = this;
            final String searchExtension = ext;
            // Posting to the handler builds the dialog on the main looper after the current
            // onCreate call has finished.
            handler.post( new Runnable() {
                public void run(){
                    new MaterialDialog.Builder( activity )
                        .content( R.string.can_not_open_file_of_this_type )
                        .positiveText( R.string.yes ).negativeText( R.string.no ).cancelable( false )
                        .callback( new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive( MaterialDialog dialog ) {
                                    // The query joins "open " and the extension, so "fb2" searches
                                    // for "open fb2".
                                    Uri uri = Uri.parse( "market://search?q=" + "open " + searchExtension );
                                    Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri );
                                    activity.startActivity( goToMarket );
                                    dialog.cancel();
                                    // Both buttons finish the activity, because the dialog cannot
                                    // be dismissed any other way.
                                    finish();
                                }
                                @Override
                                public void onNegative( MaterialDialog dialog ) {
                                    dialog.cancel();
                                    finish();
                                }
                            } ).show();
                }
            } );
        }
    }
}
