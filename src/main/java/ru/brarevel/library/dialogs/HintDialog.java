/*
 * A titleless dialog that inflates whichever layout id was given to setLayoutResId; the btnOK
 * button in that layout closes it.
 */
package ru.brarevel.library.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import ru.eyescream.kanon.R;

public class HintDialog extends DialogFragment {

	private Button okButton;
	/**
	 * Must be set before the dialog is shown, because onCreateView inflates it and looks up btnOK
	 * inside it.
	 */
	private int layoutResId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = inflater.inflate(layoutResId, null);
		okButton = layout.findViewById(R.id.btnOK);

		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
			
		});
		return layout;
	}

	public void setLayoutResId(int layoutResId)
	{
		this.layoutResId = layoutResId;
	}

}
