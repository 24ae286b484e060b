package solrato.iTaxi.driver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import java.util.ArrayList;

import app.orders.AppUtils;
import app.orders.HistoryState;
import orders.NewsItem;
import orders.OrderData;
import app.orders.OrderState;
import app.orders.RouteRequestTask;
import app.orders.SettingsManager;
import app.orders.TaxiDatabase;

/**
 * Keeps the driver's active orders and history entries, prunes stored configs and news against
 * server lists, plays the incoming-order sound and starts route requests.
 */
public final class OrderManager
{
	public ArrayList<Object> pendingItems = new ArrayList<Object>();
	
	public int pendingCount;
	
	public int currentState;

	
	public String cancelMessage = "<b><font color=#FF0000 size=4><div align='center'>Данный заказ был снят!</font></b></p>";
	
	public final OrderHandler listener;

	public ArrayList<OrderState> orders = new ArrayList<OrderState>();

	public ArrayList<Object> orders2;
	
	public Context context;
	
	public Ringtone cancelRingtone; 
	
	public long lastSoundTime;

	
    public int sentCount;
	
	public ArrayList<Object> aux;
	
	public ArrayList<Object> news;
	
	public TaxiDatabase database;

	public ArrayList<Object> typePays = new ArrayList<Object>();

	public ArrayList<Object> routes = new ArrayList<Object>();

	public String driverName;

	public String driverPhone;
	
	public int retryCount;

	public double currentLatitude;

	public double currentLongitude;
	
	public SettingsManager settings2;

	public long lastOrderUpdate;

    // Removes stored config uuids that are not in the given list; returns true if any was removed
    public final boolean pruneOrders(ArrayList<String> list){
         boolean someFlag = false;
        try {
        	 // Matching is by String.equals, so an empty list deletes every stored config. On an
        	 // exception the deletions made so far stay, and true is returned if any happened.
        	 ArrayList<String> localArrayList = this.database.getConfigUuids();
        	 int i = 0;
        	 someFlag = false;
        	 while(i < localArrayList.size())
        	  {
                  int k = 0;
                  boolean find = false;
                  while(k < list.size())
                  {
                   if(((String)list.get(k)).equals(localArrayList.get(i)))
                   {
                    find = true;
                    break;
                   }
                   k = k + 1;
                  }
                  // The index only advances when the entry is kept, because remove(i) shifts the
                  // next entry into slot i.
                  if (!find) {
                   this.database.deleteConfFile((String)localArrayList.get(i));
                   localArrayList.set(i, null);
                   localArrayList.remove(i);
                   someFlag=true;
                  } else {
                   i = i + 1;
                  }
             }
        } catch (Exception e){
		      android.support.v4.media.c.r(e, android.support.v4.media.c.l("Ошибка "), "iTaxi_TMess");
        }
        return someFlag;
    }
    
    public final void playIncomeSound(){
        // This is set before any early return, so it changes even when no sound is played.
        this.lastSoundTime = android.support.v4.media.c.d(30);
        SharedPreferences ringtone = PreferenceManager.getDefaultSharedPreferences(this.context);
        String str = ringtone.getString("InComeNewOrder", "Silent");
        // An empty stored value is treated the same as the "Silent" default.
        if (str.equals("")) {
          str = "Silent";
        }
        Uri localUri = Uri.parse(android.support.v4.media.c.l("android.resource://")
                .append(this.context.getApplicationContext().getPackageName()).append("/raw/incomeorder").toString());

        // With this default-true flag, the bundled raw/incomeorder sound is used and the
        // InComeNewOrder choice, including "Silent", is ignored.
        if (ringtone.getBoolean("UseDefConfigSound", true)) {
          // A ringtone that is still playing is left alone rather than restarted or replaced.
          if ((this.cancelRingtone == null) || (!this.cancelRingtone.isPlaying())) {
            this.cancelRingtone = RingtoneManager.getRingtone(this.context, localUri);
          } else {
    		return;

          }
        } else {
          if (str.equals("Silent")) {
        	  	return;
          }
          if ((this.cancelRingtone != null) && (this.cancelRingtone.isPlaying())){
  			return;
          }
          this.cancelRingtone = RingtoneManager.getRingtone(this.context, Uri.parse(str));
          }
          this.cancelRingtone.play();
          return;
      }
    
    // Removes news items whose titles are not in the given list; returns true if any was removed
    public final boolean pruneTrackedOrders(ArrayList<String> list){
        int i = 0;
        boolean someFlag = false; 
        try {
         while(i < this.news.size()) {
          // The item is kept in a local so its title can still reach deleteNews after it leaves
          // the list.
          NewsItem someState = (NewsItem)this.news.get(i);
          String someTitle = someState.title;
          boolean find = false;
          int k = 0;
          while (k < list.size())
          {
           if(((String)list.get(k)).equals(someTitle)) 
           {
            find = true;
            break;
           }
           k=k+1;
          }
          // As in pruneOrders, i stays put after a removal so the shifted entry is checked next.
          if(!find) {
           this.news.set(i, null);
           this.news.remove(i);
           this.database.deleteNews(someState.title);
           someFlag = true;
          }
          else {
           i=i+1;
          }
         }
        } catch(Exception e){
         android.support.v4.media.c.r(e, android.support.v4.media.c.l("Ошибка "), "iTaxi_TMess");
        }
        
        return someFlag;
    }
    
    public final void sendOrderRequests(){
        if(this.settings2.pageIndex == 0)
         return; 
        
        try {
         // A null driverName throws here, and a context that is not a MainActivity fails the cast.
         // Both reset the name to "".
         if(this.driverName.equals("")){
        	 
               MainActivity localMainActivity = (MainActivity)this.context;
               TMainClassApp localTMainClassApp = (TMainClassApp)localMainActivity.getApplication();
               this.driverName = AppUtils.sessionKey;
         } 
        } catch (Exception e) {
         this.driverName = ""; 
        }

        int state = this.retryCount;
        // Requests go out only for retryCount 1–5, or 7 once a nonzero latitude is known.
        if(!((state > 0 && state < 6) || (state == 7 && this.currentLatitude != 0.0))){
            return;
        }
       
        for (int i=0; i < this.orders.size(); i++) {
         OrderState order = this.orders.get(i);
         long acceptTime = order.tariff.acceptTime;
         System.currentTimeMillis();
         
         if(acceptTime < System.currentTimeMillis()) {
          // acceptTime is moved forward before the coordinate checks, so an order skipped below
          // also waits for its next turn.
          order.tariff.acceptTime = android.support.v4.media.c.d(20);
          OrderData tariff = order.tariff;
          int statusCode = tariff.statusCode;
                    
          // Statuses 8, 12, 2 and 11 route to the order's start point. All others route to its end
          // point. A coordinate of zero or below skips the order.
          if((statusCode != 8) && (statusCode != 12) && (statusCode != 2) && (statusCode != 11)){
            if(!(tariff.endLat > 0.0)){
              continue;
            }
            new RouteRequestTask(this.context, this.listener).execute(new String[]{"SolratoN1", new Integer(order.tariff.clientCode).toString(),  new Double(this.currentLongitude).toString(), new Double(this.currentLatitude).toString(), new Double(order.tariff.endLat).toString(), new Double(order.tariff.endLon).toString(), this.driverName, android.support.v4.media.c.j(new StringBuilder(), this.retryCount, "")});
          } else {
            if(!(tariff.startLat > 0.0)){
              continue;
            }
            new RouteRequestTask(this.context, this.listener).execute(new String[]{"SolratoN1", new Integer(order.tariff.clientCode).toString(),  new Double(this.currentLongitude).toString(), new Double(this.currentLatitude).toString(), new Double(order.tariff.startLat).toString(), new Double(order.tariff.startLon).toString(), this.driverName, android.support.v4.media.c.j(new StringBuilder(), this.retryCount, "")});
          }
    	     // sentCount is never reset in this method, so it keeps growing across calls.
    	     this.sentCount = this.sentCount + 1;
    	    
         }
        }
        
        if(this.lastOrderUpdate > android.support.v4.media.c.d(-60)) {
            for (int i=0; i < this.orders2.size(); i++) {
             HistoryState order2 = (HistoryState)this.orders2.get(i);
             if(order2.posLeft > 0.0F) {
              long updatedAt = order2.updatedAt;
              System.currentTimeMillis();
              if(updatedAt < System.currentTimeMillis()) {
               // Only this second loop is capped. Once sentCount reaches pendingCount, the whole
               // method returns.
               if(this.sentCount >= this.pendingCount) {
                return; 
               }
               new RouteRequestTask(this.context, this.listener).execute(new String[]{"SolratoN1", new Integer(order2.title).toString(),  new Double(this.currentLongitude).toString(), new Double(this.currentLatitude).toString(), new Double(order2.posLeft).toString(), new Double(order2.posTop).toString(), this.driverName, android.support.v4.media.c.j(new StringBuilder(), this.retryCount, "")});
               this.sentCount = this.sentCount + 1;
              }
             } 
            }
        }
       }

}
