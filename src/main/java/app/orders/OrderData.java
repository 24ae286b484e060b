/*
 * Plain mutable record of one order with no methods, whose public fields other classes read and
 * write directly. Strings start empty and lists start as new empty lists. Fields with no
 * initializer take Java's defaults: 0, 0.0 or 0L for numbers and null for objects such as
 * messageHtml, region and isPrepaid. A few fields start elsewhere: maxDistance, assignedDriverId
 * and reasonCode at -1, state at -2, version and carCount at 1, and clientCode at the text "0".
 */
package app.orders;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class OrderData
{
    public ArrayList<Object> pendingObjects = new ArrayList<>();
    public ArrayList<Object> history = new ArrayList<>();
    public int serviceClass;
    public int cityCode;
    public double startLat;
    public double startLon;
    public double endLat;
    public double endLon;
    /**
     * OrdersAdapter reads this as epoch milliseconds and shows it as day.month hours:minutes.
     */
    public long createdTime;
    public int orderSequence;
    /**
     * Starts null. OrdersAdapter scans it for ShowTxtStatus tags with indexOf and renders the rest
     * as HTML, so it must be set before the order is listed.
     */
    public String messageHtml;
    public long lastUpdateTime;
    public int paymentType;
    public long expireTime;
    public String region;
    public double scheduledPrice;
    public double fare;
    /**
     * Boxed and null by default, so unboxing it before it is assigned throws a
     * NullPointerException.
     */
    public Boolean isPrepaid;
    public long deadlineTime;
    public double extraFee;
    public int hourCode;
    /**
     * OrdersAdapter passes this to the data store's status lookup for the row's status text. It
     * also compares it with each number in a ShowTxtStatus tag's Status list to decide whether
     * that tag's text is kept.
     */
    public int statusCode;
    public double tip;
    public long pickupTime;
    public int seats;
    /**
     * The only string field that starts non-empty.
     */
    public String clientCode = "0";
    public String note = "";
    public String comment = "";
    public double price = 0.0;
    public double bonusPoints = 0.0;
    public double extraSum = 0.0;
    public String phone = "";
    public String paymentTypeText = "";
    public Bitmap photo = null;
    public int kind = 0;
    public String fromAddress = "";
    public String toAddress = "";
    public int zoneId = 0;
    public double routeLength = 0.0;
    public double routeDuration = 0.0;
    public double maxDistance = -1.0;
    /**
     * isCancelled starts at FALSE, so it unboxes safely unless it is later set to null.
     */
    public Boolean isCancelled = Boolean.FALSE;
    public int attempts = 0;
    public double surcharge = 0.0;
    public int assignedDriverId = -1;
    public double driverDistance = 0.0;
    public int reasonCode = -1;
    public double optionalTariff = 0.0;
    public double discount = 0.0;
    public int tariffId = 0;
    public int zone = 0;
    public int priority = 0;
    public int vehicleClass = 0;
    public String text = "";
    public String subtitle = "";
    public String caption = "";
    /**
     * Holds OrderStop entries. The other typed lists below hold LocationData, TreeNode, ZoneInfo,
     * StatusRecord or Integer values, while pendingObjects, history, completedObjects and
     * estimateList are untyped Object lists.
     */
    public ArrayList<OrderStop> stops = new ArrayList<>();
    public String startAddress = "";
    public String endAddress = "";
    public String clientName = "";
    public String clientPhone = "";
    public long scheduledTime = 0L;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public long acceptTime = 0L;
    public int legIndex = 0;
    public int masterDriverId = 0;
    public long finishTime = 0L;
    public int orderId = 0;
    public double tariffPrice = 0.0;
    public double totalPrice = 0.0;
    public int state = -2;
    public int retryCount = 0;
    public int version = 1;
    public int carCount = 1;
    public int waitMinutes = 0;
    public String rawMessage = "";
    public String compressedMessage = "";
    public String previewText = "";
    public String clientNote = "";
    public int optionsMask = 0;
    public int infoMask = 0;
    public String extraInfo = "";
    public ArrayList<Object> completedObjects = new ArrayList<>();
    public ArrayList<LocationData> extras = new ArrayList<>();
    public ArrayList<TreeNode> services = new ArrayList<>();
    public ArrayList<Integer> stopIds = new ArrayList<>();
    public ArrayList<Integer> zoneIds = new ArrayList<>();
    public ArrayList<Integer> tariffIds = new ArrayList<>();
    public ArrayList<Integer> vehicleIds = new ArrayList<>();
    public ArrayList<Integer> driverIds = new ArrayList<>();
    public ArrayList<ZoneInfo> comments = new ArrayList<>();
    public ArrayList<StatusRecord> options = new ArrayList<>();
    public ArrayList<Object> estimateList = new ArrayList<>();
    public String notes = "";
    public String address = "";
    public String tag = "";
    public int sequence;
    public int repeatCount;
    public int passengers;
    public int cancelCount;
    public int feedType;
    public int ratingCode;
    public int loyaltyLevel;
    public int currencyCode;
    public int routeType;
    public int extraFlag;
    public int groupId;
    public double bonus;
    public double tariffRate;
    public double waitCost;
    public double minFare;
    public double paidAmount;
    public double balance;
    public double volume;
    public double weight;
    public long arrivalTime;
    public long timerEnd;
    public int distance;
    public int cashFlag;
    public int timeOffSound;
    public int timeCloseText;
    public int clientPayViaMobileAppl;
    public double tipAmount;
    public String driverNote = "";
    public String sourceName = "";
    public String destinationName = "";
    public String orderComment = "";
    /** Second part of the start region line, the lowest auction bid and the distance to the client (km). */
    public String subtitle2 = "";
    public double minBid;
    public double rating;
}
