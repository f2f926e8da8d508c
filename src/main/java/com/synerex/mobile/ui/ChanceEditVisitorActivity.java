/*
 * Shows a grid of selected participants and lets the user add to it or remove from it, then hands
 * the list back to the caller. onCreate reads the "visitors" list and "edit" flag from the
 * launching intent, and findView fills the VotePersonAdapter and wires the add and remove icons.
 * The add icon opens NewSelectContactActivity, and onActivityResult merges what it returns,
 * skipping user ids already present. selectPersonList and the adapter are updated together so the
 * returned list matches the grid. The back button and the back key both return the list as the
 * "visitors" result.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.DimenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChanceEditVisitorActivity extends WrapActivity{
	private VotePersonAdapter personadapter;
	private List<ContactPeople> selectPersonList;
	private ImageView module_add_iv,module_sub_iv;
	private String ids;
	private GridView module_select_gridview;
	InputMethodManager imm;
	private int SELECT_CHANCE_TAKEPART = 1;
	private boolean edit;
	/**
	 * Taps on a grid item are ignored until the remove icon has switched the adapter into delete
	 * mode; after that, each tap removes the tapped person.
	 */
	private AdapterView.OnItemClickListener memberClickItem = 
		new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactPeople cp = (ContactPeople) parent
					.getItemAtPosition(position);
			if (personadapter.isShowDelete) {
				deleteImage(cp);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chance_select_visitor);
		// With no "visitors" extra the list stays null, and it is only created later when contacts
		// are picked.
		if((List<ContactPeople>)getIntent().getSerializableExtra("visitors")!=null){
			selectPersonList = (List<ContactPeople>) getIntent().getSerializableExtra("visitors");			
		}
		// Because the default is true, edit ends up true when the extra is absent and false only
		// when the caller passes false explicitly.
		if(getIntent().getBooleanExtra("edit", true)){
			edit = getIntent().getBooleanExtra("edit", true);			
		}
		findView();
	}
	
	public void findView(){
		module_add_iv = (ImageView)findViewById(R.id.module_add_iv);
		module_sub_iv = (ImageView)findViewById(R.id.module_sub_iv);
		module_select_gridview = (OCJGridView) findViewById(R.id.module_select_gridview);
		personadapter = new VotePersonAdapter(this);
		module_select_gridview.setAdapter(personadapter);
		module_select_gridview.setFocusable(false);
		module_select_gridview.setOnItemClickListener(memberClickItem);
		module_add_iv = (ImageView) findViewById(R.id.module_add_iv);
		module_sub_iv = (ImageView) findViewById(R.id.module_sub_iv);
		// Seeds the grid with the people passed in, so the caller's existing selection is shown on
		// open.
		if (selectPersonList != null) {
			for (int i = 0; i < selectPersonList.size(); i++) {
				personadapter.addPhoto(selectPersonList.get(i));
			}
			personadapter.notifyDataSetChanged();
		}
		// In read-only mode both icons are hidden, which leaves no way to add or delete.
		if(!edit){
			module_add_iv.setVisibility(View.GONE);
			module_sub_iv.setVisibility(View.GONE);
		}
		module_add_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_takepart = new Intent(ChanceEditVisitorActivity.this,
						NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect", "takepart");
				intent_takepart.putExtras(bundle_takepart);
				// The request code is 1, which is the case that onActivityResult handles.
				startActivityForResult(intent_takepart,
						SELECT_CHANCE_TAKEPART);
			}
		});

		module_sub_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing in the grid, delete mode is never turned on.
				if (personadapter == null || personadapter.isEmpty()) {
				} else {
					personadapter.isShowDelete = true;
					personadapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();		
	    ((TextView)findViewById(R.id.title_maintitle)).setText("参与人详情");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent =  getIntent();
				// Reuses the launching intent as the result, so the caller gets back the same
				// "visitors" key it sent, possibly still null.
				intent.putExtra("visitors", (Serializable)selectPersonList);
				setResult(RESULT_OK, intent);
	        	finish();	
			}			
		});
	}
	
	
    @Override
    public Button addLeftButton(){
		 Button backBtn = new Button(this);
		 setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		 leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		 leftTitle.addView(backBtn);
		 backBtn.setGravity(Gravity.LEFT);

		 return backBtn;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent =  getIntent();
			// Returns the same result as the on-screen back button, so either way of leaving keeps
			// the edits.
			intent.putExtra("visitors", (Serializable)selectPersonList);
			setResult(RESULT_OK, intent);
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Removes the person from both the backing list and the adapter so the two stay in step.
     */
    private void deleteImage(ContactPeople value) {
		selectPersonList.remove(value);
		personadapter.deletePhoto(value);
		personadapter.notifyDataSetChanged();
	}

	private void addContactPeople(ContactPeople... value) {
		for (ContactPeople cp : value) {
			personadapter.addPhoto(cp);
			personadapter.notifyDataSetChanged();
		}
	}
    /**
     * Builds a comma-joined id string and trims the trailing comma; for example, ids "a" and "b"
     * give "a,b," and then "a,b". A null or empty list leaves ids unchanged.
     */
    private void countContactId(List<ContactPeople> visitors){
    	StringBuilder sb_partIds = new StringBuilder();
    	if(!(visitors==null || visitors.isEmpty())){
    		for(ContactPeople cp:visitors){
    			sb_partIds.append(cp.getUserId());
    			sb_partIds.append(",");
    		}
    		ids = sb_partIds.substring(0, sb_partIds.length()-1);
    	}
    }
    protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				/** 参与人 */
				if (data.getSerializableExtra("listContacts") != null) {					
					List<ContactPeople> contacts = (ArrayList<ContactPeople>) data
							.getSerializableExtra("listContacts");
					// On a first selection every picked contact is taken as is, with no duplicate
					// check.
					if (selectPersonList == null || selectPersonList.isEmpty()) {
						selectPersonList = new ArrayList<ContactPeople>();
						selectPersonList.addAll(contacts);
						for (ContactPeople cp : selectPersonList) {
							addContactPeople(cp);
						}
					} else {
	
						// Each new contact is checked by user id against the list, and additions
						// join the list at once. This means a repeat within the same batch is also
						// caught and reported by a toast.
						for (ContactPeople cp_new : contacts) {
							boolean isSameContact = false;
							for (ContactPeople cp_old : selectPersonList) {
								if (cp_new.getUserId().equals(cp_old.getUserId())) {
									isSameContact = true;
									break;
								}
							}
	
							if (isSameContact) {
								Toast.makeText(this,
										cp_new.getUserName()+ "已经添加过了，请重新选择！", Toast.LENGTH_SHORT).show();
							} else {
								selectPersonList.add(cp_new);
								addContactPeople(cp_new);
							}
						}
					}
					countContactId(selectPersonList);
					break;
				}
			}
		}
	}
}
