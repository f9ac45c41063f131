package com.torlatra.torrent;

import android.view.View;
import android.widget.CheckBox;

import com.torlatra.torrent.utils.FileInfoPackEx;

/**
 * Finds the item whose path equals the clicked checkbox's tag. Only the first item with that path
 * is toggled.
 */
class FileInfoCheckListener implements View.OnClickListener
{
	final FileInfoAdapter adapter;

	FileInfoCheckListener(FileInfoAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v)
	{
		String text = (String) v.getTag();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (((FileInfoPackEx) adapter.getItem(i)).getPath().equals(text))
			{
				FileInfoPackEx data = (FileInfoPackEx) adapter.getItem(i);

				adapter.setFileChecked(data, ((CheckBox) v).isChecked(), false);
				break;
			}
		}
	}
}
