/*
 * Shows the chat of the current order in a list and lets the user post a message to it. Posting
 * and fetching both build a request in XML or JSON, chosen by AppUtils.format, with the order's
 * tariff.clientCode as order id, and pass it to MainActivity.sendXmlPacket with a 15-second
 * deadline. Replies are not read here; refreshChat only redraws the adapter's data. While the page
 * is visible a Timer asks for messages every 7 seconds, and scrollDown marks that the next refresh
 * should jump to the last item.
 */
package app.orders;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Timer;
import java.util.TimerTask;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

public final class ChatFragment extends androidx.fragment.app.Fragment {


	/**
	 * Inflated in onCreateView; refreshChat and the send handler find child views through it, and
	 * refreshChat simply returns through its catch while it is null.
	 */
	public View view=null;

	/**
	 * Set in onAttach; every request goes through it cast to MainActivity, so the host must be
	 * that activity.
	 */
	public Activity act = null;
	public ChatAdapter chatAdapter =null;
	/**
	 * Not scheduled until setUserVisibleHint; each visibility change cancels it and, when visible,
	 * replaces it.
	 */
	public Timer timer = new Timer();
    /**
     * Set after a send or when the list is empty, cleared once refreshChat has scrolled to the
     * last item.
     */
    public Boolean scrollDown = false;

	@Override
	public void onAttach(Activity actIn)
	{
		super.onAttach(actIn); 
		act=actIn; 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		try
		{
	    	view = act.getLayoutInflater().inflate(R.layout.form_chat_order,null);
	        
			RecyclerView ChatlistView=(RecyclerView)view.findViewById(R.id.ChatlistView);
	        // Needs the current order to be set; if it is not, the catch below logs the error and
	        // the view is returned without its adapter and send handler.
	        this.chatAdapter = new ChatAdapter(act,((MainActivity)act).orderStore.currentOrder.tariff.options);
	        LinearLayoutManager mlayoutManager = new LinearLayoutManager(act);
	        // 1 is LinearLayoutManager's vertical orientation.
	        mlayoutManager.setOrientation(1);
	        ChatlistView.setLayoutManager(mlayoutManager);
	        ChatlistView.setAdapter(this.chatAdapter);
	     		
	    	ProgressBar progress =(ProgressBar) view.findViewById(R.id.update_progressBar);
			progress.setVisibility(View.INVISIBLE);
			
	    	ImageButton btnSend =(ImageButton) view.findViewById(R.id.send_message);
	     	btnSend.setOnClickListener(new View.OnClickListener() {
	     		@Override
	     		public void onClick(View v) {
					
					EditText messageEditText =(EditText) view.findViewById(R.id.chat_editText);    		
					
					// Empty text shows a toast instead; text made only of spaces is still sent.
					if (!messageEditText.getText().toString().equals(""))
					{
						try
				    	{
								if(act!=null)
								{	    
									String blockXml="";
									// The text goes through AppUtils.escapeForFormat in both
									// formats; if the format is neither value, an empty string is
									// sent.
									if (AppUtils.format.equals("xml"))
										blockXml=   "<mdv ver=\"1\" " +  "command=\"chat_add_msg\" " + "orderid=\"" + ((MainActivity)act).orderStore.currentOrder.tariff.clientCode +"\" >"
												+  AppUtils.escapeForFormat(messageEditText.getText().toString())
												+ " </mdv>";
									if (AppUtils.format.equals("json"))
									{
										blockXml=   "{ \"cmd\":\"chat_add_msg\"" + ", " 
												+ " \"orderid\":\"" + ((MainActivity)act).orderStore.currentOrder.tariff.clientCode +"\"" + ", ";
										blockXml= blockXml + " \"msg\":\"" + AppUtils.escapeForFormat(messageEditText.getText().toString()) +"\" ";
										blockXml= blockXml + "}";
									}
						
									long dAf = TimeUtil.deadlineAfter(15);
									((MainActivity)act).sendXmlPacket(blockXml, true, true, dAf, false);
									
									// Makes the next refreshChat scroll to the newest message.
									scrollDown = true;
								}
				     		}
				     		catch(Exception ex)
				     		  {
				     		   	 Log.e("iTaxi_Chat", "JSON :"  +ex.getMessage());
				     		  }
							// The progress bar is shown and the field cleared even when building
							// or sending the request threw.
							ProgressBar progress =(ProgressBar) view.findViewById(R.id.update_progressBar);
							progress.setVisibility(View.VISIBLE);
							messageEditText.setText("");
					}else
					{
						Toast.makeText(act,"Отсутствует сообщение для отправки.."  , Toast.LENGTH_SHORT).show();	
					}
	     		}
	     	});	
		}
		catch(Exception ex)
		{
		   	 Log.e("iTaxi_Chat", "AddCreateTab "  +ex.getMessage());
		}
		// Fetches once and redraws at once instead of waiting for the visibility timer.
		requestMessages();
		refreshChat();
	    return view;
	}
	@Override
	public void onPause()
	{
		super.onPause();
		
		
	}    
	// The page goes with its screen: its poll timer goes too.
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		
		
	}  
	
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
    	// Becoming visible redraws and restarts polling; the old timer is cancelled first so only
    	// one polls, and the new one fires at once and then every 7000 ms on its own thread.
    	if(visible)
    	{
    		refreshChat();
    		try
    		{
		        if (timer != null) {
		            timer.cancel();
		            timer = null;
		        }
		        timer = new Timer();
		        timer.schedule(new TimerTask() {
		            @Override
		            public void run() {
		            	requestMessages();
		            	
		            }
		        }, 0, 7000);
    		}
    		catch(Exception ex)
    		{
    			Log.e("iTaxi_Chat", ex.getMessage());
    		}
    	}
    	else
		{
        	// Hidden: polling stops until the page is visible again.
        	try
        	{
    	        if (timer != null) 
    	        {
    	            timer.cancel();
    	            timer = null;
    	        }
        	}
		    catch(Exception ex)
		    {
		    	
		    }
		}

	}
	/**
	 * Sends a chat_get_msg request for the current order; any exception, such as a missing current
	 * order, is only logged.
	 */
	public void requestMessages()
	{
		try
		{
			
			if(act!=null)
			{
				String blockXml="";
				if (AppUtils.format.equals("xml"))
					blockXml=   "<mdv ver=\"1\" " +  "command=\"chat_get_msg\" " + "orderid=\"" + ((MainActivity)act).orderStore.currentOrder.tariff.clientCode +"\"> </mdv>";
				if (AppUtils.format.equals("json"))
				{
					blockXml=   "{ \"cmd\":\"chat_get_msg\"" +  ", " 
									+ " \"orderid\":\"" + ((MainActivity)act).orderStore.currentOrder.tariff.clientCode +"\" ";
					blockXml= blockXml + "}";
				}
				
				long dAf = TimeUtil.deadlineAfter(15);
				((MainActivity)act).sendXmlPacket(blockXml, true, true, dAf, false);
			}
		}
		catch(Exception ex)
  	   {
  	   	Log.e("iTaxi_Chat", "JSON :"  +ex.getMessage());
  	   }
	}
/**
 * Redraws from chatAdapter's data and hides the progress bar, scrolling to the last item when
 * scrollDown is set or the list was empty. Any exception just returns.
 */
public void refreshChat() 
	{
		Log.d("iTaxi_Chat", "UpdateChat");
		try
		{
			ProgressBar progress =(ProgressBar) view.findViewById(R.id.update_progressBar);
			RecyclerView ChatlistView=(RecyclerView)view.findViewById(R.id.ChatlistView);
			if(ChatlistView.getAdapter().getItemCount()==0)
			{
				scrollDown=true;
			}
			if(progress!=null)
			{
				progress.setVisibility(View.INVISIBLE);
			}
			if(chatAdapter!=null)
			{
				chatAdapter.notifyDataSetChanged();
				if(scrollDown)
				{
					ChatlistView.scrollToPosition(ChatlistView.getAdapter().getItemCount()-1);
					scrollDown=false;				
				}
			}
		}
		catch(Exception ex)
		{
			return;
		}
	}
}
