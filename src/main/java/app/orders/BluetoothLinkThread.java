/*
 * Keeps a Bluetooth RFCOMM link open on its own thread to the device whose address is stored in
 * preferences, and uses it to drive two outputs. Each outer pass reports -1 to the service, checks
 * the adapter, and connects a socket. It then polls once a second: it writes "[", reads one byte
 * if any is waiting, and writes a one-letter command for each of the byte's two low bits that
 * differs from stateBit1 or stateBit2. Adapter problems go to the Messenger as state 100. After a
 * failure the socket is closed and the next pass reconnects a second later, until running turns
 * false.
 */
package app.orders;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

	public final class BluetoothLinkThread extends Thread {
		public Messenger messenger = null;
		/**
		 * Written from other threads to stop the link; volatile so run() sees the change at its
		 * next check.
		 */
		public volatile boolean running = false;	
		public String deviceAddress="";
		/**
		 * Service record UUID passed to createRfcommSocketToServiceRecord on every connection
		 * attempt.
		 */
		public UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		public InputStream inputStream = null;
		public OutputStream outputStream = null;

		/**
		 * Last known state of the first output; run() compares bit 0 of each received byte against
		 * it, and stateBit2 against bit 1.
		 */
		public boolean stateBit1=false;
		public boolean stateBit2=false;
		
		/**
		 * Starts 30 seconds in the past so the first adapter error is sent at once;
		 * sendMessageToService then moves it 20 seconds ahead after each sent 100.
		 */
		public long nextCommandTime=System.currentTimeMillis()+( -30 ) * 1000;

		
		
		public BluetoothSocket socket;
		public BluetoothAdapter mBluetoothAdapter;
		
		/**
		 * Reads the device address from default shared preferences, falling back to "0", which
		 * getRemoteDevice rejects with an IllegalArgumentException that run() catches.
		 * getDefaultAdapter returns null on devices without Bluetooth, and run() checks for that.
		 */
		public BluetoothLinkThread(Messenger messenger,Context context)
		{
			super();
			
			this.messenger = messenger;
			running=true;
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
			deviceAddress=SP.getString("LanternDeviceAddress", "0");
			String stateServiceEnable = SP.getString("UseLanterForTaxi", "0");
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			
		}		
		/**
		 * Sends what=1, arg1=3000, arg2=state. Only state 100 is throttled: a call 5 s after a
		 * sent one finds nextCommandTime 15 s ahead and returns without sending. A RemoteException
		 * is only printed.
		 */
		public void sendMessageToService(int iStateBit)
		{
			if(iStateBit==100)
			{
				// Сообщение об ошибке адаптера отправляется не чаще раза в 20 секунд
				if(this.nextCommandTime> System.currentTimeMillis())
				{
					return;
				}
				this.nextCommandTime=System.currentTimeMillis()+( 20 ) * 1000;
			}
	        Message msg = new Message();
	        
	        msg.what = 1;
	        msg.arg1 = 3000;
	        msg.arg2 = iStateBit;
	        
	        try
	        {
		        messenger.send(msg);
	        }catch (RemoteException e) {
	            e.printStackTrace();
	        }
		}

		
		/**
		 * Writes the string's bytes in the default charset; on IOException it closes the output
		 * stream and returns false, which run() takes as a lost link and leaves the poll loop.
		 */
		public boolean sendData(String Symbol)
		{
			 try {
				 this.outputStream.write(Symbol.getBytes());
			} catch (IOException e) {
				Log.d("iTaxi_", "Send "+e.getMessage());
				 try {
					this.outputStream.close();
				} catch (IOException e1) {e1.printStackTrace();}
				return false;
			}
			 return true;
		}
		@Override
		public void run()
		{
			
			while(running)
			{
				sendMessageToService(-1);
				Log.d("iTaxi1", "Start1");
				// This labelled loop runs once per outer pass, since it always ends in break; the
				// label lets the poll loop jump back here when running turns false, which skips
				// connecting and falls through to closing the socket.
				connectLoop:
				while(true)
				{
				// True only when the adapter exists and is enabled; any other case reports 100 and
				// skips connecting on this pass.
				boolean errorDetect =false;		
				if(mBluetoothAdapter!=null)
				{
			    	if(mBluetoothAdapter.isEnabled())
			    	{
			    		errorDetect=true;
			    	}
			    	else
			    	{
			    		sendMessageToService(100);
		    	    	Log.e("iTaxi_", "Ошибка1");
		    	      
			    	}
				}
				else
				{
					Log.d("iTaxi_", "mBluetoothAdapter==null");
					sendMessageToService(100);
				}
				
				if(errorDetect && running)
				{
					boolean errorDetectConnect =false;
					try
					{
					  
					    // A malformed address throws IllegalArgumentException here; it is caught
					    // together with connect's IOException below.
					    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
					
					    socket = device.createRfcommSocketToServiceRecord(uuid);
					    // Discovery is cancelled before connect because a running discovery slows
					    // connection attempts.
					    mBluetoothAdapter.cancelDiscovery();
					
					    socket.connect();
					    errorDetectConnect=true;
			    	} catch (IOException | IllegalArgumentException e) 
			    	{
			    		Log.d("iTaxi_", "CouldNotConnectToSocket:"+e.getMessage());
			    		try {
			    			// socket is null only if no socket has been created yet on any pass.
			    			if (socket != null) socket.close();
			    			Log.d("iTaxi_", "SocketClosed");
						} catch (IOException e1) {
							Log.d("iTaxi_", "CouldNotCloseSocket");
						}
					}
					if (errorDetectConnect)
					{
				    	boolean errorDetectStreams =false;
				    	try 
				    	{
							outputStream = socket.getOutputStream();
							inputStream = socket.getInputStream();
							errorDetectStreams=true;
						} catch (Exception e) {
							Log.e("iTaxi_", "Exe ", e);
						}
				    	if (errorDetectStreams)
				    	{
				    		// Poll loop: one round per second while the link holds; any failed
				    		// write or read breaks out to the socket close below.
				    		while(true)
				    		{
				    			if(!running)
				    			{
				    				try
				    				{
				    					sleep(1000);
				    				}catch(InterruptedException e)
				    				{
				    				}
				    				continue connectLoop;
				    			}
				    			// Each round starts by writing "["; a failed write ends the loop.
				    			if(sendData("["))
				    			{
				    				
				    				// Stays -1 if available() throws, so that round reads nothing.
				    				int countBytesAvailable=-1;
				    				try
				    				{
				    					countBytesAvailable=inputStream.available();
				    				}
				    				catch(IOException ex)
				    				{
				    				}
				    				
				    				if(countBytesAvailable>0)
				    				{
				    					byte byteStates=0;
				    					byte[] buffer = new byte[1];
				    					try {
				    							// available() reported at least one byte, so this
				    							// single-byte read has data ready.
				    							inputStream.read(buffer, 0, 1);
				    						}
					    					catch (IOException e) {
					    						break;
				    						}
				    					// Example: byte 3 (binary 11) with both states false
				    					// writes "o" then "p"; byte 0 with both true writes "e"
				    					// then "f"; matching states write nothing.
				    					byteStates = buffer[0];
				    					Log.d("iTaxi1", "RecivBT:"+byteStates);
				    					// Биты 0 и 1 принятого байта - требуемые состояния двух выходов, при расхождении отправляем команду
				    					if((byteStates&1)>0)
				    					{
				    						if(!this.stateBit1)
				    						{
					    						if(!sendData("o"))
					    						{
					    							break;
					    						}
				    						}
				    					}
				    					else
				    					{
				    						if(this.stateBit1)
				    						{
				    							if(!sendData("e"))
					    						{
					    							break;
					    						}
				    						}
				    					}
				    					if((byteStates&2)>0)
				    					{
				    						if(!this.stateBit2)
				    						{
					    						if(!sendData("p"))
					    						{
					    							break;
					    						}
				    						}
				    					}
				    					else
				    					{
				    						if(this.stateBit2)
				    						{
					    						if(!sendData("f"))
					    						{
					    							break;
					    						}
				    						}
				    					}
				    				}
					    			try
					    			{
					    				sleep(1000);
					    			}catch(InterruptedException e)
					    			{
					    				
					    			}
				    			}
				    			else
				    			{
				    				break;
				    			}
				    			
				    			
				    		}
				    	}
					}
				}
				// Reached after a failed connect or the end of the poll loop; closing here frees
				// the link before the next pass opens a new socket.
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {}
				}
				break;
				}
				
		    	try
		    	{
		    			// One-second pause between passes, so a missing device or disabled adapter
		    			// is retried once a second.
		    			sleep(1000);
		    	}catch(InterruptedException e){}
			}
			Log.d("iTaxi_", "Финиш");
			
		}
		/**
		 * Stores the second output's state only while stateBit1 is true; otherwise the call has no
		 * effect.
		 */
		public void updateStateBit2(boolean iStateBit2) {
			 if(this.stateBit1)
			 { 
				 this.stateBit2=iStateBit2;
			 }
		}

	
	}
