/*
 * Lets the user browse the file system and pick a file, returning its path as the activity result.
 * onCreate reads an optional start path and file-name suffix filter from the intent and lists that
 * folder. Later clicks on folders relist the view through browseFolder, which rebuilds the shared
 * item list, sorts it and notifies the adapter. A click on a file larger than 1 KiB stores it and
 * enables Select. Select then puts the path into the intent under RETURN_PATH_RESULT and finishes
 * with RESULT_OK.
 */
package com.calterex.uenergy.ota.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.uenergy.ota.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ChooseImageFileDialog extends Activity {
	/**
	 * These image ids also drive sorting. Folders (0) come before files (1) in compareTo.
	 */
	private static final int FOLDER_IMAGE_ID = 0;
	private static final int FILE_IMAGE_ID = 1;
	private static final String PARENTPATH = "../";
	private static final String ROOTPATH = "/";
	/**
	 * Levels order entries within the folder group: the root entry (0), then the parent entry (1),
	 * then the folder's own contents (2).
	 */
	private static final int PARENT_FODLER_LEVEL = 1;
	private static final int ROOT_FOLDER_LEVEL = 0;
	private static final int FILES_IN_FOLDER_LEVEL = 2;
	/**
	 * 1 * 1024 = 1024 bytes. A file of exactly 1024 bytes is refused, and one of 1025 bytes can be
	 * selected.
	 */
	private static final int MINIMUM_FILESIZE_BYTES = 1 * 1024;
	 private String mFileTypeFilter;

	public static final String CURRENT_PATH = "CURRENT_PATH";
	public static final String RETURN_PATH_RESULT = "RETURN_PATH_RESULT";
	public static final String FILTER = "FILTERTYPE_FILTER";
	
	// "../" and "/" are used to identify the special operation
	private String mCurrentPath = ROOTPATH;
	private ArrayList<FileFolderItem> mFileFolderList;
	private FileListAdapter mAdaptor;
	private ListView mListView;
	private TextView mFilePathView;
    private Button mChooseButton;
    /**
     * Holds the most recent file that passed the size check. Select does nothing while it is null.
     */
    private File mSelectedFile;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_image_file_dialog);

		mListView = (ListView) findViewById(R.id.file_list);
		mFilePathView = (TextView) findViewById(R.id.path);

        //Setup buttons
        mChooseButton = (Button) findViewById(R.id.select_button);
        mChooseButton.setEnabled(false);

        //"Select" button
        mChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result path is added to the intent that started this activity, and that same
                // intent is returned to the caller.
                if (null != mSelectedFile) {
                    getIntent().putExtra(RETURN_PATH_RESULT, mSelectedFile.getPath());
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        }); //End of "Select" Button

        //Initialize
		mFileFolderList = new ArrayList<FileFolderItem>();
		mAdaptor = new FileListAdapter(this, mFileFolderList);

		// Without a CURRENT_PATH extra, browsing starts at "/".
		String path = getIntent().getStringExtra(CURRENT_PATH);
		if (null == path)
			path = ROOTPATH;

		// A null filter means every file is listed. Otherwise only names ending with this suffix
		// are shown.
		mFileTypeFilter = getIntent().getStringExtra(FILTER);

		// Start to browse files and folders
		browseFolder(path);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * User click on a item: if entry is a folder, then repopulate the
			 * whole list; if it is a large enough file, then select it and
			 * enable the "Select" button
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileFolderItem item = mFileFolderList
						.get(position);
				
				if (null == item)
				{	
					return;
				}
				
				File file = new File(item.getFilePath());

				// The clicked row is highlighted before its type is checked, so folders and
				// refused files are highlighted too.
				highlightSelectedItem(parent, view);				
				
				if (file.isDirectory())
				{
					mChooseButton.setEnabled(false);
			
					if (file.canRead())
					{
						browseFolder(item.getFilePath());
					}
				}
				else
				{
					long filesize = file.length();
					
					// Files at or under the minimum size show a dialog, and Select is disabled so
					// an earlier choice cannot be returned by mistake.
					if(filesize <= MINIMUM_FILESIZE_BYTES)
					{
                        showDialog(file.getName());
                        mChooseButton.setEnabled(false);
                    }
                    else
                    {
                        mSelectedFile = file;
                        view.setSelected(true);
                        mChooseButton.setEnabled(true);
                    }
				}
			}
		});
		
		mListView.setAdapter(mAdaptor);
	}

	/**
	 * List all the files and folders under the path
	 */
	private void browseFolder(String path) {
		// The list is cleared first because the adapter shares this same ArrayList instance.
		mFileFolderList.clear();
		mCurrentPath = path;
		File dir = new File(mCurrentPath);

		File[] files = null;
		//check if the path exists
		if (!dir.exists())
		{	//use default root directory
			// A path that does not exist falls back to "/". This branch lists without the suffix
			// filter.
			mCurrentPath = ROOTPATH;
			dir = new File(ROOTPATH);
			files = dir.listFiles();
		} 
		else
		{	//apply the filter if necessary
			if (mFileTypeFilter == null)
			{
			files = dir.listFiles();
			} 
			else
			{
				files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // Directories always pass so the user can keep navigating. The suffix
                        // match is case-sensitive, so a filter "xyz" accepts "a.xyz" but not
                        // "a.XYZ".
                        if (file.isDirectory())
                        {
                            return true;
                        }
                        else
                        {
                            if (file.getName().endsWith(mFileTypeFilter))
                                return true;
                        }
                        return false;
                    }
				});
			}
		}

		mFilePathView.setText(getText(R.string.location) + ": " + mCurrentPath);

		// if files are not in the root directory
		if (!mCurrentPath.equals(ROOTPATH)) {
			FileFolderItem item = new FileFolderItem(ROOTPATH, ROOTPATH,
					FOLDER_IMAGE_ID, ROOT_FOLDER_LEVEL);
			mFileFolderList.add(item);

			item = new FileFolderItem(PARENTPATH, dir.getParent(),
					FOLDER_IMAGE_ID, PARENT_FODLER_LEVEL);
			mFileFolderList.add(item);
		}
		
		// listFiles returns null when the directory cannot be listed, so the loop is skipped.
		if (files == null)
		{
            return;
        }
		
		
		for (File file : files) {
			if (file.isDirectory()) {
				FileFolderItem item = new FileFolderItem(file.getName(),
						file.getPath(), FOLDER_IMAGE_ID, FILES_IN_FOLDER_LEVEL);
				mFileFolderList.add(item);
			} else {
				FileFolderItem item = new FileFolderItem(file.getName(),
						file.getPath(), FILE_IMAGE_ID, FILES_IN_FOLDER_LEVEL);
				mFileFolderList.add(item);
			}
		}

		// After sorting, a folder reads "/", "../", its subfolders by name, and then its files by
		// name.
		Collections.sort(mFileFolderList);
		mAdaptor.notifyDataSetChanged();
	}
	
	private void showDialog(String filename)
    {
            new AlertDialog.Builder(this)
            .setIcon(R.drawable.icon)
            .setTitle("[" + filename + "] "+ getText(R.string.cant_load_selected_file))
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
    }
	
	/**
	 * Only the rows currently on screen are children of the list, so just those are reset to black
	 * before the clicked row turns blue.
	 */
	private void highlightSelectedItem(AdapterView<?>parent, View view)
	{
		//Highlight:
		for (int i = 0; i< parent.getChildCount(); i++)
		{
			parent.getChildAt(i).setBackgroundColor(Color.BLACK);
		}
		view.setBackgroundColor(Color.BLUE);
	} 
	
	

	

	private class FileListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<FileFolderItem> mList = null;

		public FileListAdapter(Context context, ArrayList<FileFolderItem> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
            if (mList == null) {
                return 0;
            }
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
            if (mList == null) {
                return null;
            }
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.choose_image_listview_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.fileName = (TextView) convertView.findViewById(R.id.file_folder_name);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.file_folder_image);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			FileFolderItem item = mList.get(position);
			viewHolder.fileName.setText(item.getFileName());
			
			int id = item.getImageid();

			if (id == FILE_IMAGE_ID) {
				viewHolder.imageView.setImageResource(R.drawable.file_image);
			} else if (id == FOLDER_IMAGE_ID) {
				viewHolder.imageView.setImageResource(R.drawable.folder_image);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView fileName;
			ImageView imageView;
		}
	}

	
	
	/**
	 * One list entry, holding the name shown, the path used on click, an icon id and a sort level.
	 */
	private class FileFolderItem implements Comparable<FileFolderItem> {
		public String fileName = null;
		public String filePath = null;
		public int imageId;
		public int level;

		// fileName is the file/folder name, level is used to sort / ../ and
		// the folder contents
		public FileFolderItem(String fileName, String filePath, int imageId,
				int level) {
			this.fileName = fileName;
			this.filePath = filePath;
			this.imageId = imageId;
			this.level = level;
		}

		public String getFileName() {
			return this.fileName;
		}

		public int getImageid() {
			return this.imageId;
		}

		public String getFilePath() {
			return this.filePath;
		}

		/**
		 * Items are compared by image id first, then by level, and by lower-cased name only when
		 * both match. For example, "../" (folder, level 1) comes before a subfolder (folder, level
		 * 2), and any folder comes before any file.
		 */
		@Override
		public int compareTo(FileFolderItem item) {

			if (this.imageId > item.imageId) {
				return 1;
			} else if (this.imageId < item.imageId) {
				return -1;
			} else if (this.level == item.level) {
				Locale locale = Locale.getDefault();
				return this.fileName.toLowerCase(locale).compareTo(
						item.fileName.toLowerCase());
			} else {
				return this.level > item.level ? 1 : -1;
			}
		}
	}
}
