/*
 * Asks the system document picker where to create a file, then writes a single timestamp line into
 * the chosen document. onCreate reads the filename and wildcard filter extras and starts the
 * picker right away. The MIME type comes from the first filter pattern or, without one, from the
 * suggested title. onActivityResult handles only a successful CREATE_FILE result carrying data and
 * writes to the returned URI.
 */
package com.calvoria.android.application.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import com.calvoria.android.application.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveFileActivity extends BaseActivity
{
	private static final Logger logger = LoggerFactory.getLogger(SaveFileActivity.class);
    /**
     * Request code that ties the picker result back to this activity's own request.
     */
    private static final int CREATE_FILE = 1;

	public static final String INITIAL_PATH_EXTRA_NAME = "initialPath";
	public static final String FILENAME_EXTRA_NAME = "filename";
	public static final String WILDCARD_FILTER_EXTRA_NAME = "wildcardFilter";
	
	private String initialPath;
	
	private String filename;
	
	private String[] filter;    
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
        // Other request codes, cancelled picks and null data are ignored.
        if (requestCode == CREATE_FILE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                
                writeFile(uri);
            }
        }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        setContentView(R.layout.save_file);
        
        super.onCreate(savedInstanceState);
        
        initialPath = getIntent().getStringExtra(INITIAL_PATH_EXTRA_NAME);
        filename = getIntent().getStringExtra(FILENAME_EXTRA_NAME);
        filter = getIntent().getStringArrayExtra(WILDCARD_FILTER_EXTRA_NAME);
        
        createFile();
    }

    /*
     * Creates a new file. The result will be handled through onActivityResult().
     */
    private void createFile()
    {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String title = filename != null ? filename : "invoice.pdf";
        // The first filter entry wins, for example "*.txt" gives "txt". Without a filter the title
        // is used, so the default "invoice.pdf" gives "pdf".
        String pattern = filter != null && filter.length > 0 ? filter[0] : title;
        intent.setType(mimeTypeFor(pattern));
        intent.putExtra(Intent.EXTRA_TITLE, title);

        startActivityForResult(intent, CREATE_FILE);
    }

    /**
     * Takes the text after the last dot, in lowercase, and looks it up in the MIME map.
     * "Report.PDF" gives "pdf". A name with no dot gives lastIndexOf -1, so the whole name is used
     * as the extension. Unknown extensions fall back to the any-type pattern.
     */
    private static String mimeTypeFor(String name)
    {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "*/*";
    }
    
    private void writeFile(Uri uri)
    {
        // Opened in "w" mode. Try-with-resources closes the output stream first and then the
        // descriptor.
        try (ParcelFileDescriptor pfd = this.getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
            fileOutputStream.write(("Overwritten at " + System.currentTimeMillis() + "\n").getBytes());
        } 
        catch (FileNotFoundException e) {
        	logger.warn("File not found", e);
        }
        catch (IOException e) {
        	logger.error("Error loading file", e);
        }
    }
}
