/*
 * Lists an object's PDF media and hands a picked file to an outside viewer. The base media
 * fragment loads the rows. On selection, this class builds the file's remote asset URL and sends a
 * view intent through a chooser. If no app can handle it, a long toast is shown instead.
 */
package edu.ku.spencer.spencertourapp.object.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.object.fragment.base.ObjectMediaFragment;

public class PdfFragment extends ObjectMediaFragment
{
	public static PdfFragment newInstance(long objectId, long collectionId, String collectionType)
	{
		PdfFragment fragment = new PdfFragment();
		Bundle data = fragment.createArgs(objectId, collectionId, collectionType);
		fragment.setArguments(data);

		return fragment;
	}

	@Override
	protected String getMediaExtension() {
		return "pdf";
	}

	@Override
	public void onRowSelected(int position)
	{
		ArtObjectMedia item = mediaAdapter.getItem(position);
		// The extension is checked again on the row itself, ignoring case, so a non-PDF row is
		// ignored.
		if ((item != null) && item.getExt().equalsIgnoreCase("pdf"))
		{
			String assetUrl = RemoteApi.buildAssetUrl(item.getObjectId(), item.getLinkId(), item.getName(), item.getExt());
			Intent target = new Intent(Intent.ACTION_VIEW);
			target.setDataAndType(Uri.parse(assetUrl), "application/pdf");
			// Wrapping the intent in a chooser lets the user pick an app each time instead of
			// going straight to a stored default.
			target = Intent.createChooser(target, "Open File");

			try
			{
				// Caught below, so a device without any handler shows a message instead of
				// crashing.
				startActivity( target );
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(getActivity(), "Unable to open PDF. Please download a PDF reader and try again.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
