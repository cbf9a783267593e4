/*
 * Shows the apartment and bunji pairs passed in the "Items_Juso" extra as a list and returns the
 * user's choice to the launching activity. onCreate copies each Man_Info into a Juso_Item, and
 * JusoAdapter renders each one as a row with a select button. Choosing a row, or sending a typed
 * bunji instead, puts mApt and mBunji on the launching intent, sets RESULT_OK and finishes.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Apt extends Activity implements View.OnClickListener {
	

	private ListView list_item;
	private ArrayList juso_item_array;
	private JusoAdapter juso_adapter;
	private Intent intent;
	private ArrayList<Man_Info> Items_Juso;
	
	Button bt_send;
	TextView tv_dong;
	EditText et_bunji;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aptlist);
		intent = getIntent();
		// The caller must supply this extra. Each element's man_apt and man_bunji become one list
		// row.
		Items_Juso = intent.getParcelableArrayListExtra("Items_Juso");
		list_item = (ListView) findViewById(R.id.apt_list);
		et_bunji = (EditText) findViewById(R.id.et_bunji);
		bt_send = (Button) findViewById(R.id.bt_send);
		tv_dong = (TextView) findViewById(R.id.tv_dong);
		try {
			tv_dong.setText("주소 : " + intent.getStringExtra("sidogugundongri"));
		}catch(Exception e)
		{
			
		}
		juso_item_array = new ArrayList();

		for (int i = 0; i < Items_Juso.size(); i++) {
			Juso_Item juso_item = new Juso_Item(
					Items_Juso.get(i).man_apt, 
					Items_Juso.get(i).man_bunji);
			juso_item_array.add(juso_item);
		}

		juso_adapter = new JusoAdapter(this, R.layout.aptlist_item, juso_item_array);
		list_item.setAdapter(juso_adapter);

		bt_send.setOnClickListener(this);
		
	}
	
	/****************** list adapter(Juso) ****************************/
    private static class Juso_Item {
        private String juso_apt;
        private String juso_bunji;
     
        public Juso_Item(String _apt, String _bunji) {
       	 juso_apt = _apt;
       	 juso_bunji = _bunji;
        }
     
        public String getApt() { return juso_apt; }
        public String getBunji() { return juso_bunji; }
     	
    }
    
	/**
	 * items is the same list handed to the ArrayAdapter superclass, so a position from getView
	 * indexes both in the same way.
	 */
	private class JusoAdapter extends ArrayAdapter {

		private ArrayList items;

		public JusoAdapter(Context context, int textViewResourceId, ArrayList items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		// position == 현재 위치
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row view is reused as it is. aptlist_item is inflated only when the list
			// has no view to offer.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.aptlist_item, null);
			}

			Juso_Item p = (Juso_Item) items.get(position);

			if (p != null) {
				TextView tv_apt = (TextView) v.findViewById(R.id.apt);
				TextView tv_bunji = (TextView) v.findViewById(R.id.bunji);
				
				Button select_btn = (Button) v.findViewById(R.id.send_apt);
				// The row position is stored on the button so the click handler can tell which row
				// was pressed, because recycled views move between positions.
				select_btn.setTag(position);
				// Keeps the button from taking focus, so the surrounding list row still receives
				// touch events.
				select_btn.setFocusable(false);

				if (tv_apt != null) {
					tv_apt.setText(p.getApt());
				}
				if (tv_bunji != null) {
					tv_bunji.setText(p.getBunji());
				}
				if (select_btn != null) {
					select_btn.setText("선택");
					select_btn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {		
							// The tag holds the Integer position, which is turned back into an int
							// through its string form.
							int pos = StringUtils.string2int(v.getTag().toString());
	        				itemActivity(pos);
						}
					});
				}
			}

			return v;
		}

	}

private void itemActivity (int pos){
        
        Juso_Item p = (Juso_Item) juso_item_array.get(pos);
       
        try {
        String apt = p.getApt();
        String bunji = p.getBunji();
        
        // Reuses the intent that started this activity as the result, so the extras it arrived
        // with go back along with mApt and mBunji.
        Intent intent = getIntent();

		intent.putExtra("mApt", apt);
		intent.putExtra("mBunji", bunji);

		setResult(RESULT_OK, intent);

		finish();
        } catch (Exception ex) {}
	}

	@Override
	public void onClick(View v) {
		if (v == bt_send) {
			
			String bunji = et_bunji.getText().toString();
			
			// An empty entry becomes the marker "NOT", and mApt is always "NOT" on this path, so
			// the result never carries an empty string.
			if (bunji.equals("")) {
				bunji = "NOT";
			}
			
			Intent intent = getIntent();

			intent.putExtra("mApt", "NOT");
			intent.putExtra("mBunji", bunji);

			setResult(RESULT_OK, intent);

			finish();
		}
	}
	
}
