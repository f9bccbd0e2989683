/*
 * Shows a dialog where the user types or pastes a network stream URL, then hands that URL to the
 * host activity. onAttach keeps the activity as the OnPlayNetworkUrl receiver when it implements
 * that interface. onCreateView inflates the layout, wires the two buttons through
 * initCtrlHandlers, and pre-fills the field from the clipboard when the clipboard text starts with
 * an accepted stream scheme. The play button passes non-empty text to the receiver and closes the
 * dialog; cancel only closes it.
 */
package com.TorvoVio.OnlinePlayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class InputNetworkFragment extends SherlockDialogFragment  
{
	private static String TAG = "InputNetworkFragment";
	private View mMainView = null;
	
	SherlockFragmentActivity mParentActivity = null;
	
	private EditText mNetworkStreamView = null;
	private OnPlayNetworkUrl mPlayNetworkUrl = null;
	
	/**
	 * Implemented by the host activity to receive the URL entered in the dialog.
	 */
	public interface OnPlayNetworkUrl
	{
		void onPlayNetworkUrl(String url);
	}
	
	static InputNetworkFragment newInstance() 
	{
		InputNetworkFragment f = new InputNetworkFragment();
		return f;
	}
	
	
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		mParentActivity = (SherlockFragmentActivity) activity;

		OnPlayNetworkUrl listener = null;
		
	    // If the host does not implement the interface, the cast failure is only logged.
	    // mPlayNetworkUrl then stays null, and the play button closes the dialog without
	    // forwarding the URL.
	    try 
	    {
	        listener = (OnPlayNetworkUrl) activity;
	    } catch (ClassCastException e) 
	    {
            e.printStackTrace();
	    }
	    
	    if (  listener != null )
	    {
	    	mPlayNetworkUrl = listener;
	    }
	}
	
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// getDialog is used here, so the fragment must be shown as a dialog when this runs; the
    	// title comes from the network_stream string resource.
    	this.getDialog().setTitle(R.string.network_stream);
     	
		mMainView = inflater.inflate(R.layout.input_network_dlg, container, false);
		// Must run after mMainView is assigned, because it finds mNetworkStreamView inside that
		// view, and the clipboard step below writes into that field.
		initCtrlHandlers();
		
		ClipboardManager mClipboard;
		mClipboard = (ClipboardManager) this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		String url = null;
			if ( mClipboard != null )
			{
			try
			{
				// getText returns a CharSequence, which may be styled text rather than a String.
				CharSequence text = mClipboard.getText();
				url = text == null ? null : text.toString();
			}catch(ClassCastException e )
			{
				e.printStackTrace();
			}
			}
		
		// An empty clipboard ends up as "", which matches no prefix and leaves the field blank.
		if ( url == null ) url = "";
		
		if ( url.startsWith("mms:")  || url.startsWith("mmst:") ||  url.startsWith("mmsh:") || url.startsWith("http:") || url.startsWith("rtsp:"))
		{
			mNetworkStreamView.setText(url);
		}

        return mMainView;
    }
    
    
    private void initCtrlHandlers()
    {
    	if ( mMainView != null )
    	{
    		mNetworkStreamView = (EditText) mMainView.findViewById(R.id.network_stream_url_id);
    		Button buttonAdd = (Button) mMainView.findViewById(R.id.play_network_id);
    		buttonAdd.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) 
                {
             
                	Editable  value = mNetworkStreamView.getText();
                	String urlInput = value.toString();
                	// Empty input does nothing, and the dialog stays open so the user can type a
                	// URL.
                	if ( urlInput != null && urlInput.length() != 0 )
                	{
                		// The URL is forwarded before the dialog is dismissed, so the receiver
                		// gets it even if the dismissal below fails.
                		if ( mPlayNetworkUrl != null )
                		{
                			mPlayNetworkUrl.onPlayNetworkUrl(urlInput);
                		}
                	    try
                	    {
                            // getDialog can return null when there is no dialog; catching the
                            // NullPointerException keeps the click from crashing.
                            getDialog().dismiss();
                	    }catch(NullPointerException e)
                	    {
                	    	
                	    }
                	}
                }
            });
    		
    		Button buttonCancel = (Button) mMainView.findViewById(R.id.cancel_id);
    		buttonCancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) 
                {
                	try
                	{
                		getDialog().dismiss();
                	}catch(NullPointerException e)
                	{
                		
                	}
                }
            });
    	}
    }
    
    
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
    }
}
