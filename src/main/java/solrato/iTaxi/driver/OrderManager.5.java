package solrato.iTaxi.driver;
import android.content.Context;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.orders.AppUtils;
import app.orders.ItemData;
import app.orders.OrderState;
import app.orders.PlaceInfo;
import app.orders.PlaceInfo2;
import app.orders.TaxiOrder;
import app.orders.TrackState;
import app.orders.TripInfo;
import solrato.iTaxi.taxi068.R;

/**
 * Holds the driver's orders and the tariff data used to price them and build their receipts.
 */
public final class OrderManager
{
    public long checkSum;
    public ArrayList<Object> pendingItems = new ArrayList<Object>();
    public ArrayList<OrderState> orders = new ArrayList<OrderState>();
    public ArrayList<Object> bindings = new ArrayList<Object>();
    public ArrayList<Object> routes = new ArrayList<Object>();
    public ArrayList<Object> controlZones = new ArrayList<Object>();
    public ArrayList<Object> equipmentTypes = new ArrayList<Object>();
    public ArrayList<Object> hiddenItems = new ArrayList<Object>();
    public ArrayList<Object> events;
    public long lastCheckTime;
    public Context context;
    public String lastInfo;
    public int currentOrderState;
    public String driverName;
    /**
     * Shared by the finder loops in buildReceipt, which reset it before each loop and increment it
     * once per pass.
     */
    public int counter;

    /**
     * A tariff group looked up by code. It holds fixed, time-based, distance-based, zone and
     * equipment pricing items plus whole-sum rounding.
     */
    public final class Tariff {
        public ArrayList<FixMoney> addons;
        public ArrayList<TimeMoney> checkpoints;
        public ArrayList<DistMoney> segments;
        public ArrayList<ZoneCost> extras;
        public ArrayList<ItemData> alerts;
        public String code = "0";
        public String name = "";
        public int state = 0;
        public int flags = 0;
        public int flags2 = 0;
        public ArrayList<OptEquip> blocks = new ArrayList<OptEquip>();
        public int marginRoundId = 0;
        public String note = "";
    }

    public final class OptEquip {
        public int id;
        public int sope;
        public int endTime;
        public ArrayList<TaxiOrder> items;
    }

    /**
     * Per-km pricing for a band of runLen km starting at runStart km, active once minuteStart work
     * minutes have passed.
     */
    public final class DistMoney {
        public String name;
        public int id;
        public double distance;
        public int startSec;
        public int endSec;
        public long startMillis;
        public long endMillis;
        public int flagActive;
        public double minuteStart;
        public double runLen;
        public double runStart;
        public int type;
        public int zoneIn;
        public int zoneNotIn;
        public int paramStartOnlyZone;
        public int marginRoundId;
    }

    /**
     * Per-minute pricing for a band of minuteLen minutes starting at startMinute. flagActive
     * selects which time it is charged against.
     */
    public final class TimeMoney {
        public String name;
        public int id;
        public double minuteCost;
        public double startMinute;
        public int startSec;
        public int endSec;
        public long startMillis;
        public long endMillis;
        public int flagActive;
        public double minuteLen;
        public int zoneIn;
        public int zoneNotIn;
        public int useNotGps;
        public int marginRoundId;
        public int marginRoundMoneyId;
    }

    /**
     * A fixed amount. kind 0 is added, kind 1 is a minimum price, and kind 2 is a percentage
     * surcharge for payment type typePayId.
     */
    public final class FixMoney {
        public String caption;
        public double money;
        public int kind;
        public int startSec;
        public int endSec;
        public long startMillis;
        public long endMillis;
        public int typePayId = 0;
    }

	// Builds the receipt text (vehicleName) and the machine-readable log (vehiclePlate) for an order.
	public final TrackState buildReceipt(String orderCode) {
		TrackState result = new TrackState();
		// The log is a '|'-separated list of KEY=value entries, starting with a format version.
		result.vehiclePlate = "VER=004|";
		result.vehicleName = "";
		result.driverName = "";
		result.driverPhone = "";
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		OrderState taxiOrder = null;
		for (int i = 0; i < orders.size(); i++) {
			OrderState candidate = orders.get(i);
			// The first order whose client code matches is used.
			if (candidate.tariff.clientCode.equals(orderCode)) {
				taxiOrder = candidate;
				break;
			}
		}
		// An unknown code yields an empty receipt with a total of 0.
		if (taxiOrder == null) {
			result.total = 0.0;
			return result;
		}

		// A receipt already stored on the order is returned as is, and nothing is recalculated.
		if (taxiOrder.pickup != null)
			return taxiOrder.pickup;

		String groupCode = taxiOrder.tariff.comment;
		int currentTariffIndex = taxiOrder.tariff.cancelCount;
		double fullprice = taxiOrder.tariff.bonus;
		boolean isWaiting = taxiOrder.tariff.isPrepaid;
		long feedTime = taxiOrder.tariff.createdTime;
		long fromwhere = taxiOrder.tariff.lastUpdateTime;
		int payMethod = taxiOrder.tariff.feedType;
		long pickupTimestamp;
		// Only status 4 has a stored pickup time. Otherwise the trip is treated as starting now.
		if (taxiOrder.tariff.statusCode == 4) {
			pickupTimestamp = taxiOrder.tariff.pickupTime;
		} else {
			pickupTimestamp = System.currentTimeMillis();
			System.currentTimeMillis();
		}
		long fromtoZone = taxiOrder.tariff.expireTime;
		// sequence and repeatCount are milliseconds, so idleTime and moveTime are seconds.
		int idleTime = taxiOrder.tariff.sequence / 1000;
		int moveTime = taxiOrder.tariff.repeatCount / 1000;
		double currentDistance = taxiOrder.tariff.price;
		String extractedMoney = taxiOrder.tariff.messageHtml;
		// price holds metres, so 12500 becomes 12.5 km.
		double sumInterimPrice = currentDistance / 1000.0;

		result.distance = sumInterimPrice;
		result.tariffComment = taxiOrder.tariff.comment;
		result.driverStatus = taxiOrder.tariff.paymentType;
		result.routeNote = taxiOrder.tariff.clientPhone;
		result.lastLocation = taxiOrder.tariff.tariffRate;
		result.gpsType = taxiOrder.tariff.sequence;
		result.latitude = taxiOrder.tariff.price;

		result.vehiclePlate += "DIST=" + formatKm(sumInterimPrice) + "|";
		result.vehiclePlate += "TSTOP=" + taxiOrder.tariff.sequence / 1000 + "|";
		result.vehiclePlate += "TMOVE=" + taxiOrder.tariff.repeatCount / 1000 + "|";

		// A missing tariff group gets empty lists, so every finder loop below finds nothing and
		// name and note stay "".
		Tariff ord = findGroupByCode(groupCode);
        if (null == ord) {
            ord = new Tariff();
            ord.addons = new ArrayList<FixMoney>();
            ord.checkpoints = new ArrayList<TimeMoney>();
            ord.segments = new ArrayList<DistMoney>();
            ord.blocks = new ArrayList<OptEquip>();
            ord.alerts = new ArrayList<ItemData>();
            ord.extras = new ArrayList<ZoneCost>();
        }

        result.tariffNote = ord.note;
        // notes holds a '/'-separated tariff string: car class, calculation type, then its parameters
        String[] splitString = taxiOrder.tariff.notes.split("/");

        // With empty notes the group name labels the receipt; otherwise the raw notes string does.
        if (taxiOrder.tariff.notes.equals("")) {
			result.driverName = ord.name;
		}
        else
		{
			result.driverName = taxiOrder.tariff.notes;
			// Part 0 is a one-letter car class and part 1 the calculation type. Part 7
			// (out-of-town rate) is shown only when exactly eight parts are present.
			if (splitString[0].equals("c"))
            {
                result.vehicleName += "Класс машины: комфорт\r";
            }
            if (splitString[0].equals("b"))
            {
                result.vehicleName += "Класс машины: бизнес\r";
            }
            if (splitString[0].equals("u"))
            {
                result.vehicleName += "Класс машины: универсал\r";
            }
            if (splitString[0].equals("e"))
            {
                result.vehicleName += "Класс машины: эконом\r";
            }
            if (splitString[0].equals("v"))
            {
                result.vehicleName += "Класс машины: минивен\r";
            }
            if (splitString[0].equals("a"))
            {
                result.vehicleName += "Класс машины: микроавтобус\r";
            }
            if (splitString[1].equals("m"))
            {
                result.vehicleName += "Поминутный расчет заказа\r";
                result.vehicleName += "Минималка : " + splitString[2] + " " + context.getResources().getString(R.string.currency) + "\r";
                result.vehicleName += "Включено : " + splitString[3] + " мин\r";
                result.vehicleName += "Стоимость минуты " + splitString[4] + " " + context.getResources().getString(R.string.currency) + "\r";
                result.vehicleName += splitString[5] + " мин бесплатного ожидания\r";
                result.vehicleName += splitString[6] + " р/мин платное ожидания\r";
                if (splitString.length == 8)
                    result.vehicleName += splitString[7] + " р/км за городом\r";
            }
            else if (splitString[1].equals("k")) {
                result.vehicleName += "Расчет заказа по пробегу\r";
                result.vehicleName += "Минималка : " + splitString[2] + " " + context.getResources().getString(R.string.currency) + "\r";
                result.vehicleName += "Включено : " + splitString[3] + " км.\r";
                result.vehicleName += "Стоимость километра " + splitString[4] + "\r";
                result.vehicleName += splitString[5] + " мин бесплатного ожидания\r";
                result.vehicleName += splitString[6] + " р/мин платное ожидания\r";
                if (splitString.length == 8)
                    result.vehicleName += splitString[7] + " р/км за городом\r";
			}
			else
            {
                result.vehicleName += "Фикс. стоимость:" + splitString[2] + " " + context.getResources().getString(R.string.currency) + "\r";
            }
		}

		int tempTime;
		if (payMethod == 1) {
			tempTime = ord.flags;
			// For payment method 1 the arrival time replaces the feed time. Waiting and the
			// time-of-day lookups (timeOfPickup) below then start from arrival.
			feedTime = fromwhere;
		} else {
			tempTime = ord.flags2;
		}

		long waitingMillis;
		if (isWaiting) {
			// For prepaid orders, waiting runs from the callback time when it is not before the
			// feed time, otherwise from the feed time. For other orders it is zero when arrival is
			// at or after the feed time, or when pickup came before the feed time.
			waitingMillis = (fromtoZone >= feedTime) ? (pickupTimestamp - fromtoZone) : (pickupTimestamp - feedTime);
		} else if (fromwhere >= feedTime || pickupTimestamp < feedTime) {
			waitingMillis = 0L;
		} else {
			waitingMillis = pickupTimestamp - feedTime;
		}
		int waitMinutes = (int) (waitingMillis / 60000L);
		if (waitMinutes < 0)
			waitMinutes = 0;
		// Free waiting minutes are subtracted and the result is clamped at zero. Arrival at 10:00
		// and pickup at 10:17 with tempTime 5 gives 17 - 5 = 12 paid minutes. 17 minutes with
		// tempTime 20 gives 0.
		int waitingtime = (waitMinutes <= tempTime) ? 0 : waitMinutes - tempTime;

		result.driverPhone = getOrderLabel(orderCode);

		minutesOfDay(pickupTimestamp);
		// timeOfPickup is the minute of day used to choose time-windowed tariff items.
		int timeOfPickup = minutesOfDay(feedTime);

		result.vehicleName += context.getResources().getString(R.string.AccordingToTariff) + " \"" + result.driverName + "\"\r";

		// Payment method 0 prints the exact feed time; any other method prints the "nearest"
		// label.
		if (payMethod == 0)
			result.vehicleName += (context.getResources().getString(R.string.feed) + " : " + new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(feedTime) + "\r");
		else
			result.vehicleName += (context.getResources().getString(R.string.feed) + " : '" + context.getResources().getString(R.string.nearest) + "'\r");

		result.vehicleName += (context.getResources().getString(R.string.At_Address) + "    : " + new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(fromwhere) + "\r");

		// The callback line appears only when a callback time is set.
		if (fromtoZone > 0)
			result.vehicleName += (context.getResources().getString(R.string.CallBack) + "      : " + new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(fromtoZone) + "\r");

		result.vehicleName += (context.getResources().getString(R.string.StartNTheme) + "      : " + new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(pickupTimestamp) + "\r");

		result.vehicleName += (context.getResources().getString(R.string.EndNTheme) + " : " + new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(new Date()) + "\r");
		result.vehicleName += (context.getResources().getString(R.string.Waiting_for_the_client) + "   : " + waitingtime + " " + context.getResources().getString(R.string.minute) + "\r");

		System.currentTimeMillis();
        // Work minutes since pickup, clamped at zero so that a future pickup time does not give
        // negative minutes.
        int workTime = (int) ((System.currentTimeMillis() - pickupTimestamp) / 1000 / 60);
        if (workTime < 0)
           workTime = 0;

		counter = 0;
		// The finder gets the same arguments on every call. Only the counter field, reset just
		// above and bumped at the end of each pass, changes between calls. Every finder loop below
		// follows this pattern.
		for (TimeMoney p = findFreeCheckpoint(ord, timeOfPickup); p != null; p = findFreeCheckpoint(ord, timeOfPickup)) {
			if (p.startMinute < waitingtime) {
				double period = (waitingtime - p.startMinute) > p.minuteLen ? p.minuteLen : (waitingtime - p.startMinute);
				result.vehiclePlate += "MDTI=" + p.id + "=" + period + "|";
				// workTime is an int, so the compound assignment truncates the period. Adding 2.5
				// minutes adds 2.
				workTime += period;
				result.vehicleName += "+" + period + " " + context.getResources().getString(R.string.min_of_the_time_out) + "\r";
			}
			counter++;
		}

        String freeOrderStr = "";
        for (int i = 0; i < taxiOrder.tariff.driverIds.size(); i++)
        {
            TripInfo trip = (TripInfo) taxiOrder.tariff.driverIds.get(i);
            // Only status 0, rating 4 entries with time recorded add free minutes to workTime. The
            // amount is their rounded minutes beyond fromLongitude, capped at toLatitude.
            if (trip.status == 0 && trip.rating == 4 && trip.updateTime > 0L)
            {
                double freePickFrom = (int) roundToRule((int) (trip.updateTime / 60000L), trip.flags);
				if (trip.fromLongitude >= freePickFrom)
                    continue;
                double freeMinutes = freePickFrom - trip.fromLongitude;
				if (trip.paymentKind != 0) {
					freeOrderStr += " в '" + getPolygonName(trip.paymentKind) + "' ";
				}
				if (trip.bonus != 0) {
					freeOrderStr += " не в '" + getPolygonName(trip.bonus) + "' ";
				}
				freeOrderStr += "\r";

				if (freeMinutes > trip.toLatitude)
					freeMinutes = trip.toLatitude;
                result.vehiclePlate += "MDTI=" + trip.carClass + "=" + freeMinutes + "|";

                double totalTime = workTime + freeMinutes;
                freeOrderStr += "Время заказа :" + workTime + " + " + freeMinutes + " время ожидания =" + totalTime + " мин." + "\r";
                workTime = (int) totalTime;
                result.vehicleName += freeOrderStr;
            }
        }

        result.vehicleName += (context.getResources().getString(R.string.duration) + "   : " + workTime + " " + context.getResources().getString(R.string.minute) + "\r");

        double currentOrderMargin;
  	    // The starting bonus counts as the initial margin only above 0.001, so float noise near
  	    // zero is ignored.
  	    if (fullprice > 0.001)
		{
  	    	result.vehicleName += (context.getResources().getString(R.string.Initial_margin) + " : " + roundToCents(fullprice) + " " + context.getResources().getString(R.string.currency) + "\r");
  	    	currentOrderMargin = fullprice;
		}
  	    else
  	    {
  	    	currentOrderMargin = 0.0;
  	    }

  	    if (!taxiOrder.tariff.notes.equals(""))
		{
        	if (splitString[1].equals("m"))
        	{
        		// Parts 2..6 of notes must parse: part 2 as a float, the rest as whole numbers.
        		// Example "e/m/150/10/12/5/8" with 12 waiting and 25 work minutes gives 150 +
        		// (12-5)*8 + (25-10)*12 = 386.
        		double paidprice = Float.parseFloat(splitString[2]);
        		if (waitingtime >= Integer.parseInt(splitString[5]))
        		{
        			paidprice += ((waitingtime - Integer.parseInt(splitString[5])) * Integer.parseInt(splitString[6]));
        			result.vehicleName += "Платное ожидание : " + (waitingtime - Integer.parseInt(splitString[5])) + " мин\r";
        		}
        		if (workTime >= Integer.parseInt(splitString[3]))
        		{
        			paidprice += ((workTime - Integer.parseInt(splitString[3])) * Integer.parseInt(splitString[4]));
        			result.vehicleName += "Платное время : " + (workTime - Integer.parseInt(splitString[3])) + " мин\r";
        		}
        		fullprice = paidprice;
        	}
        	else if (splitString[1].equals("k")) {
        		double paidprice = Float.parseFloat(splitString[2]);
        		if (waitingtime >= Integer.parseInt(splitString[5]))
        		{
        			paidprice += ((waitingtime - Integer.parseInt(splitString[5])) * Integer.parseInt(splitString[6]));
        			result.vehicleName += "Платное ожидание : " + (waitingtime - Integer.parseInt(splitString[5])) + " мин\r";
        		}
        		// The mileage mode compares kilometres (sumInterimPrice) with the included amount
        		// in part 3 and charges part 4 per extra km. With 18.5 km, 10 included and 20 per
        		// km, this adds 8.5 * 20 = 170.
        		if (sumInterimPrice >= Integer.parseInt(splitString[3]))
        		{
        			paidprice += ((sumInterimPrice - Integer.parseInt(splitString[3])) * Integer.parseInt(splitString[4]));
        			result.vehicleName += "Платный пробег : " + (workTime - Integer.parseInt(splitString[3])) + " мин\r";
        		}
        		fullprice = paidprice;
        	}
        	else
        	{
        		// Any calculation type other than "m" or "k" is a fixed price taken from part 2.
        		// Notes therefore needs at least three '/'-separated parts.
        		fullprice = Float.parseFloat(splitString[2]);
        	}
        	// Any non-empty notes string sets this flag. The whole tariff-group calculation below
        	// is then skipped, and the price from notes is kept, apart from total rounding, addons
        	// and account deduction.
        	currentTariffIndex = 1;
        }

  	    if (currentTariffIndex == 0) {
			counter = 0;
            for (FixMoney f = findRouteStep(ord, timeOfPickup); f != null; f = findRouteStep(ord, timeOfPickup)) {
	      	    if (f.kind == 0) {
	      	    	fullprice += f.money;
	      			result.vehicleName += (f.caption + " : " + f.money + " " + context.getResources().getString(R.string.currency) + ". [" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(f.startMillis) + "-" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(f.endMillis) + "]\r");
	      		}
	      		counter++;
	      	}

			counter = 0;
	      	minutesOfDay(pickupTimestamp);

			for (TimeMoney p = findTimeCheckpoint(ord, timeOfPickup); p != null; p = findTimeCheckpoint(ord, timeOfPickup)) {

					// flagActive picks the time base. 0 uses work minutes, 1 uses moving time, 2
					// uses idle time, 3 and 8 use paid waiting, and 10 uses its own waiting
					// computed below.
					if (p.flagActive == 0 && (p.startMinute < workTime))
					{
						// The charged minutes are those past startMinute, capped at minuteLen.
						// With workTime 40, startMinute 10 and minuteLen 15, the period is min(30,
						// 15) = 15.
						double period = (workTime - p.startMinute) > p.minuteLen ? p.minuteLen : (workTime - p.startMinute);
						// After rounding by rule, the int cast drops any fraction, so 7.9 minutes
						// bill as 7.
						double timeLen = (int) (roundToRule(period, p.marginRoundId));
						result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
						// marginRoundMoneyId 0 adds the raw cost. Otherwise the cost is rounded by
						// that rule before it is added.
						if (p.marginRoundMoneyId == 0)
						{
							fullprice += (timeLen * p.minuteCost);
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " [" + roundToCents(p.minuteCost) + "" + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
						else
						{
							fullprice += (roundToRule((timeLen * p.minuteCost), p.marginRoundMoneyId));
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + ". -> " + roundToCents((roundToRule((timeLen * p.minuteCost), p.marginRoundMoneyId))) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + "" + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
					}

					// moveTime is in seconds and integer division makes whole minutes, so 150 s
					// counts as 2.
					if ((p.flagActive == 1) && (p.startMinute < (moveTime / 60))) {
						double period = ((moveTime / 60) - p.startMinute) > p.minuteLen ? p.minuteLen : ((moveTime / 60) - p.startMinute);
						double timeLen = (int) (roundToRule(period, p.marginRoundId));
						result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
						if (p.marginRoundMoneyId == 0)
						{
							fullprice += p.minuteCost * timeLen;
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + ".[" + roundToCents(p.minuteCost) + "" + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
						else
						{
							fullprice += roundToRule(p.minuteCost * timeLen, p.marginRoundMoneyId);
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule(p.minuteCost * timeLen, p.marginRoundMoneyId)) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
					}

					if ((p.flagActive == 2) && (p.startMinute < (idleTime / 60))) {
						double period = ((idleTime / 60) - p.startMinute) > p.minuteLen ? p.minuteLen : ((idleTime / 60) - p.startMinute);
						double timeLen = (int) (roundToRule(period, p.marginRoundId));
						result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
						if (p.marginRoundMoneyId == 0)
						{
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
							fullprice += p.minuteCost * timeLen;
						}
						else
						{
							fullprice += roundToRule(p.minuteCost * timeLen, p.marginRoundMoneyId);
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule(p.minuteCost * timeLen, p.marginRoundMoneyId)) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
					}

				   if ((p.flagActive == 3) && (p.startMinute < waitingtime)) {
						double period = (waitingtime - p.startMinute) > p.minuteLen ? p.minuteLen : (waitingtime - p.startMinute);
						double timeLen = (int) (roundToRule(period, p.marginRoundId));
						result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
						if (p.marginRoundMoneyId == 0)
						{
							fullprice += p.minuteCost * timeLen;
							result.vehicleName += "'" + p.name + "'" + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
						else
						{
							fullprice += (roundToRule((p.minuteCost * timeLen), p.marginRoundMoneyId));
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule((p.minuteCost * timeLen), p.marginRoundMoneyId)) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
					}

				   if ((p.flagActive == 8) && (p.startMinute < waitingtime)) {
						double period = (waitingtime - p.startMinute) > p.minuteLen ? p.minuteLen : (waitingtime - p.startMinute);
						double timeLen = (int) (roundToRule(period, p.marginRoundId));
						result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
						if (p.marginRoundMoneyId == 0)
						{
							fullprice += p.minuteCost * timeLen;
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
						else
						{
							fullprice += (roundToRule((p.minuteCost * timeLen), p.marginRoundMoneyId));
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule((p.minuteCost * timeLen), p.marginRoundMoneyId)) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
					}

				   if (p.flagActive == 10) {
						int waitingPlat;
					    long pickup = taxiOrder.tariff.pickupTime;
					    int statusCode = taxiOrder.tariff.statusCode;
   					    // Only statuses 3, 9, 4 and 1 accrue this waiting. Status 4 uses the
   					    // stored pickup time, and the others use the current time.
   					    if (statusCode == 3 || statusCode == 9 || statusCode == 4 || statusCode == 1)
   					    {
   					        if (statusCode != 4) {
   					            System.currentTimeMillis();
   					            pickup = System.currentTimeMillis();
   					        }
   					        long createdTime = taxiOrder.tariff.createdTime;
   					        if (createdTime < pickup)
   					        {
   					            long lastUpdateTime = taxiOrder.tariff.lastUpdateTime;
   					            // Waiting starts at arrival (lastUpdateTime) when that is later
   					            // than creation, otherwise at creation.
   					            waitingPlat = (int) ((createdTime < lastUpdateTime ? pickup - lastUpdateTime : pickup - createdTime) / 60000L);
   					        }
   					        else
   					        {
   					            waitingPlat = 0;
   					        }
   					    }
   					    else
   					    {
   					        waitingPlat = 0;
   					    }

						if (p.startMinute < waitingPlat) {
							double period = (waitingPlat - p.startMinute) > p.minuteLen ? p.minuteLen : (waitingPlat - p.startMinute);
							double timeLen = (int) (roundToRule(period, p.marginRoundId));
							result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
							if (p.marginRoundMoneyId == 0)
							{
								fullprice += (timeLen * p.minuteCost);
								result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
							}
							else
							{
								fullprice += (roundToRule((timeLen * p.minuteCost), p.marginRoundMoneyId));
								result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule((p.minuteCost * timeLen), p.marginRoundMoneyId)) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
							}
						}
					}

					counter++;
			}

			counter = 0;
		   	minutesOfDay(pickupTimestamp);

			for (DistMoney p = findRouteSegment(ord, timeOfPickup); p != null; p = findRouteSegment(ord, timeOfPickup)) {

			 // This reduces to two conditions: runStart is 0 or at most the distance, and
			 // minuteStart is 0 or at most workTime. Both thresholds must be met before the
			 // segment is charged.
			 if (p.flagActive == 0 && (
                     ((p.runStart == 0) && (p.minuteStart == 0)) ||
                     ((p.runStart <= sumInterimPrice) && (p.minuteStart == 0)) ||
                    (((p.runStart == 0) && (p.minuteStart <= workTime)) || ((p.runStart <= sumInterimPrice) && (p.minuteStart <= workTime)))
                   ))
			 {
				// The billable km inside the segment is capped at runLen. With runStart 5, runLen
				// 10 and formatKm giving 18.3, this is min(13.3, 10) = 10 km.
				double distField = ((formatKm(sumInterimPrice) - p.runStart) > p.runLen) ? p.runLen : (formatKm(sumInterimPrice) - p.runStart);

					// Distance is rounded by paramStartOnlyZone, while money rounding uses
					// marginRoundId.
					double dist = roundToRule(distField, p.paramStartOnlyZone);

					result.vehiclePlate += "MDTI=" + p.id + "=" + dist + "|";
					if (p.marginRoundId == 0)
					{
						fullprice += dist * p.distance;
						result.vehicleName += "Пробег: " + roundToCents(p.distance * dist) + context.getResources().getString(R.string.currency) + " [" + roundToCents(p.distance) + context.getResources().getString(R.string.currency) + "*" + dist + "км.][" + roundToCents(p.runStart) + "к," + p.minuteStart + "м," + roundToCents(p.runLen) + "к" + "]\r";
					}
					else
					{
						fullprice += roundToRule((dist * p.distance), p.marginRoundId);
						result.vehicleName += "Пробег: " + roundToCents(p.distance * dist) + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule((p.distance * dist), p.marginRoundId)) + context.getResources().getString(R.string.currency) + " [" + roundToCents(p.distance) + context.getResources().getString(R.string.currency) + "*" + dist + "км.][" + roundToCents(p.runStart) + "к," + p.minuteStart + "м," + roundToCents(p.runLen) + "к" + "]\r";
					}
              }

			  counter++;
			}

			// Status 0 entries are time charges, status 1 entries are mileage charges, and status
			// 2 entries are zone-markup candidates. Status 0 with rating 4 was already folded into
			// workTime above, so it is skipped here.
			TripInfo groupController = null;
            double controllerMarkup = 0;
            for (int j = 0; j < taxiOrder.tariff.driverIds.size(); j++) {
                TripInfo trip = (TripInfo) taxiOrder.tariff.driverIds.get(j);

                if (trip.status == 0) {
                    if (trip.rating == 4)
                        continue;
                    String timeStr = "По времени ";
                    if (trip.updateTime > 0L)
                    {
                        int zoneId = trip.paymentKind;
                        if (trip.paymentKind != 0) {
                            timeStr += " в '" + getPolygonName(trip.paymentKind) + "' ";
                        }
                        if (trip.bonus != 0) {
                            timeStr += " не в '" + getPolygonName(trip.bonus) + "' ";
                            // When a "not in" zone (bonus) is set, its id replaces paymentKind in
                            // the log entry.
                            zoneId = trip.bonus;
                        }
                        timeStr += "\r";
                        double workMinutes = (int) (trip.updateTime / 60000L);
                        if (trip.fromLongitude >= workMinutes)
                            continue;
                        double workTimeCost = (int) roundToRule(workMinutes - trip.fromLongitude, trip.flags);
                        if (workTimeCost > trip.toLatitude)
                            workTimeCost = trip.toLatitude;
                        result.vehiclePlate += "MDTI=" + trip.carClass + "=" + workTimeCost + "=" + zoneId + "|";
                        fullprice += workTimeCost * trip.fromLatitude;
                        result.vehicleName += timeStr + roundToCents(trip.fromLatitude * workTimeCost) + context.getResources().getString(R.string.currency) + " [" + roundToCents(trip.fromLatitude) + context.getResources().getString(R.string.currency) + " *" + workTimeCost + "м.]" + "\r";
                    }
                }
                if (trip.status == 1)
                {
                    String distStr = "По пробегу ";
                    if (trip.tip > 0.0)
                    {
                        int zoneId = trip.paymentKind;
                        if (trip.paymentKind != 0)
                        {
                            distStr += " в '" + getPolygonName(trip.paymentKind) + "' ";
                        }
                        if (trip.bonus != 0)
                        {
                            distStr += " не в '" + getPolygonName(trip.bonus) + "' ";
                            zoneId = trip.bonus;
                        }
                        distStr += "\r";
                        // Priority 0 compares the threshold (fare) with this entry's own km.
                        // Priority 1 compares it with the whole order's km, but both charge this
                        // entry's km beyond fare, capped at distance.
                        if (trip.priority == 0)
                        {
                            double tripKm = trip.tip / 1000.0;
                            if (trip.fare < tripKm)
                            {
                                double fromLongitude = formatKm(tripKm) - trip.fare;
                                if (fromLongitude > trip.distance)
                                    fromLongitude = trip.distance;
                                double Distance = roundToRule(fromLongitude, trip.flags);

                                result.vehiclePlate += "MDTI=" + trip.carClass + "=" + Distance + "=" + zoneId + "|";

                                fullprice += Distance * trip.fromLatitude;
                                result.vehicleName += distStr + roundToCents(trip.fromLatitude * Distance) + context.getResources().getString(R.string.currency) + " [" + roundToCents(trip.fromLatitude) + context.getResources().getString(R.string.currency) + " *" + Distance + "км.]" + "\r";
                            }
                        }
                        if (trip.priority == 1 && trip.fare < sumInterimPrice)
                        {
                            double fromLongitude = formatKm(trip.tip / 1000.0) - trip.fare;
                            if (fromLongitude > trip.distance)
                                fromLongitude = trip.distance;
                            double Distance = roundToRule(fromLongitude, trip.flags);

                            result.vehiclePlate += "MDTI=" + trip.carClass + "=" + Distance + "=" + zoneId + "|";

                            fullprice += Distance * trip.fromLatitude;
                            result.vehicleName += distStr + roundToCents(trip.fromLatitude * Distance) + context.getResources().getString(R.string.currency) + " [" + roundToCents(trip.fromLatitude) + context.getResources().getString(R.string.currency) + "*" + Distance + "км.]" + "\r";
                        }
                    }
                }
                // Only one markup applies: the status 2 entry with the highest fromLatitude and a
                // non-zero tip. A tie keeps the earlier entry.
                if ((trip.status == 2) && (roundToCents(trip.tip) > 0) && (trip.fromLatitude > controllerMarkup))
                {
                    controllerMarkup = trip.fromLatitude;
                    groupController = trip;
                }
            }

            if (groupController != null)
            {
                String zoneStr = "Зонная наценка :" + groupController.orderNumber + " (" + getPolygonName(groupController.paymentKind) + ")\r";
                if (groupController.flags != 0)
                {
                    zoneStr += "округление пробега " + sumInterimPrice + "=>" + roundToRule(sumInterimPrice, groupController.flags) + "\r";
                    // The rounded distance replaces sumInterimPrice from here on, so the mileage
                    // shown at the end of the receipt is the rounded one.
                    sumInterimPrice = roundToRule(sumInterimPrice, groupController.flags);
                }

                // The markup is a fixed part plus a per-km rate beyond fare, never negative. With
                // fare 3, distance 10.4, rate 20 and fixed 100, this gives 100 + 7.4 * 20 = 248.
                double noZoneMilage = roundToCents(sumInterimPrice - groupController.fare);
                if (noZoneMilage < 0.0)
                    noZoneMilage = 0.0;
                zoneStr += roundToCents(groupController.fromLatitude) + " " + context.getResources().getString(R.string.currency) + " [" + roundToCents(groupController.distance) + context.getResources().getString(R.string.currency) + "*" + noZoneMilage + "км.] = " + (groupController.distance * noZoneMilage + groupController.fromLatitude) + " " + context.getResources().getString(R.string.currency) + "\r";

                result.vehiclePlate += "MDTI=" + groupController.carClass + "=" + groupController.paymentKind + "=" + groupController.fromLatitude + "=" + groupController.distance + "=" + noZoneMilage + "|";
                fullprice += groupController.fromLatitude + (groupController.distance * noZoneMilage);
                result.vehicleName += zoneStr;
            }

            // MAFD records the price before discounts, MADM the price after equipment, and TAXO
            // the price after surcharges and before account deduction.
            result.vehiclePlate += "MAFD=" + roundToCents(fullprice) + "|";

            // This is a snapshot before discounts. Percentage effects (id 2) use it, so their
            // amounts do not depend on the order of the tags.
            double extraMargin = roundToCents(fullprice);

			// Discounts and surcharges come as <DSC Name="..." TD=.. Money=.. Val=.. > tags
			ArrayList<PlaceInfo2> additionalEffects = new ArrayList<PlaceInfo2>();

			PlaceInfo2 parameterItem;
            String nITemName;
			int forTimeNow;

			String adp = extractedMoney;

			int effectIndex = adp.indexOf("<DSC ", 0);

			while (effectIndex != -1)
			{
				parameterItem = new PlaceInfo2();

                nITemName = adp.substring(effectIndex, adp.indexOf(">", effectIndex));

				// Each <DSC> tag must carry Name, TD, Money and Val. Name is quoted, hence the
				// offset of 6 past 'Name='. The other values end at a space, so Val too must be
				// followed by a space before '>'.
				forTimeNow = (nITemName.indexOf("Name=", 0) + 6);
				parameterItem.name = (nITemName.substring(forTimeNow, nITemName.indexOf("\"", forTimeNow)));

				forTimeNow = (nITemName.indexOf("TD=", 0) + 3);
				parameterItem.id = Integer.parseInt(nITemName.substring(forTimeNow, nITemName.indexOf(" ", forTimeNow)));

				forTimeNow = (nITemName.indexOf("Money=", 0) + 6);
				parameterItem.latitude = (roundToCents(Double.parseDouble(nITemName.substring(forTimeNow, nITemName.indexOf(" ", forTimeNow)))));

				forTimeNow = (nITemName.indexOf("Val=", 0) + 4);
				parameterItem.longitude = (roundToCents(Double.parseDouble(nITemName.substring(forTimeNow, nITemName.indexOf(" ", forTimeNow)))));
				additionalEffects.add(parameterItem);

				// Moving one past the current tag start makes the next search find the following
				// tag, not this one again.
				effectIndex++;
				effectIndex = adp.indexOf("<DSC ", effectIndex);
			}

			// id 1 adds a fixed amount and id 3 adds a fixed amount shown against the initial
			// margin. id 2 adds a percentage of (snapshot - Money). For id 2, 500 with Money 100
			// and Val -10 gives 400 / 100 * -10 = -40.
			for (int k = 0; k < additionalEffects.size(); k++) {
			 	if (additionalEffects.get(k).id == 1)
                {
                    if (additionalEffects.get(k).longitude > 0)
                    {
                        result.vehicleName += additionalEffects.get(k).name + " фикс. " + roundToCents(fullprice) + " + " + roundToCents(additionalEffects.get(k).longitude);
                    }
                    else
                    {
                        result.vehicleName += additionalEffects.get(k).name + " фикс. " + roundToCents(fullprice) + " " + roundToCents(additionalEffects.get(k).longitude);
                    }
                    result.vehicleName += context.getResources().getString(R.string.currency) + "\r";

                    fullprice += roundToCents(additionalEffects.get(k).longitude);
                }

			    if (additionalEffects.get(k).id == 2)
                {
                    if (additionalEffects.get(k).longitude > 0)
                    {
                        result.vehicleName += additionalEffects.get(k).name + " " + roundToCents(extraMargin - additionalEffects.get(k).latitude) + " +" + roundToCents(additionalEffects.get(k).longitude) + "% [" + roundToCents((extraMargin - additionalEffects.get(k).latitude) / 100 * (additionalEffects.get(k).longitude)) + context.getResources().getString(R.string.currency) + "]\r";
                    }
                    else
                    {
                        result.vehicleName += additionalEffects.get(k).name + " " + roundToCents(extraMargin - additionalEffects.get(k).latitude) + " " + roundToCents(additionalEffects.get(k).longitude) + "% [" + roundToCents((extraMargin - additionalEffects.get(k).latitude) / 100 * (additionalEffects.get(k).longitude)) + context.getResources().getString(R.string.currency) + "]\r";
                    }
                    fullprice += roundToCents((extraMargin - additionalEffects.get(k).latitude) / 100 * (additionalEffects.get(k).longitude));
                }

			    if (additionalEffects.get(k).id == 3)
                {
                    if (additionalEffects.get(k).longitude > 0)
                    {
                        result.vehicleName += additionalEffects.get(k).name + " от суммы " + roundToCents(currentOrderMargin) + " + " + roundToCents(additionalEffects.get(k).longitude);
                    }
                    else
                    {
                        result.vehicleName += additionalEffects.get(k).name + " от суммы " + roundToCents(currentOrderMargin) + " " + roundToCents(additionalEffects.get(k).longitude);
                    }
                    result.vehicleName += context.getResources().getString(R.string.currency) + "\r";
                    fullprice += roundToCents(additionalEffects.get(k).longitude);
                }
			}

		   	// Equipment is chosen by the minute of day of the creation time, not the pickup time,
		   	// with a fresh lookup of the tariff group.
		   	int equipTime = minutesOfDay(taxiOrder.tariff.createdTime);
		   	Tariff equipTariff = findGroupByCode(taxiOrder.tariff.comment);
			counter = 0;

			OptEquip eqp = findSegment(equipTariff, equipTime);
			if (eqp != null) {
        		for (int i = 0; i < taxiOrder.tariff.history.size(); i++) {
        			TaxiOrder order = (TaxiOrder) taxiOrder.tariff.history.get(i);
                    double price = order.latitude;
					// A status 0 history entry that matches an equipment item by orderId takes the
					// item's name from equipmentTypes but keeps the price from history. Every
					// history entry is charged, matched or not.
					if (order.status == 0) {
						TaxiOrder item = null;
					    for (int j = 0; j < eqp.items.size(); j++)
                        {
                            if (eqp.items.get(j).orderId == order.orderId)
                            {
                                item = eqp.items.get(j);
                                break;
                            }
                        }
					    if (item != null)
                        {
                            TaxiOrder equipmentType = null;
                            for (int j = 0; j < equipmentTypes.size(); j++)
                            {
                                TaxiOrder candidate = (TaxiOrder) equipmentTypes.get(j);
                                if (candidate.orderId == item.orderId)
                                {
                                    equipmentType = candidate;
                                    break;
                                }
                            }
                            item.orderName = equipmentType.orderName;
                            item.latitude = price;
                            order = item;
                        }
                    }
					result.vehicleName += "+" + order.orderName + " " + roundToCents(order.latitude) + context.getResources().getString(R.string.currency) + "\r";

					result.vehiclePlate += "EQID=" + order.orderId + "=" + order.latitude + "|";

					fullprice += roundToCents(order.latitude);
        		}
			}

			result.vehiclePlate += "MADM=" + roundToCents(fullprice) + "|";
			counter = 0;
			// Kind-1 items act as minimum prices. The price is raised to the highest minimum that
			// applies, since each comparison uses the already raised value.
			for (FixMoney f = findRouteStep(ord, timeOfPickup); f != null; f = findRouteStep(ord, timeOfPickup)) {
      		  if ((f.kind == 1) && (fullprice < f.money)) {
		      		fullprice = roundToCents(f.money);
		      	    result.vehicleName += f.caption + " : " + roundToCents(f.money) + " " + context.getResources().getString(R.string.currency) + " [" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(f.startMillis) + "-" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(f.endMillis) + "]\r";
		      	}
		      	counter++;
		    }

		    // When an estimate exists, the price never ends below the estimated cost (waitCost).
		    if (taxiOrder.tariff.estimateList.size() > 0 && fullprice < taxiOrder.tariff.waitCost) {
		      	fullprice = roundToCents(taxiOrder.tariff.waitCost);
                result.vehicleName += "Мин. меньше предварительного расчета : " + roundToCents(taxiOrder.tariff.waitCost) + " " + context.getResources().getString(R.string.currency) + "\r";
            }
  	    }
  	    else
  	    {
  	    	result.vehicleName += context.getResources().getString(R.string.Calculation_of_the_amount_Manager) + "\r";
  	    }

        // Whole-sum rounding applies in both branches, before payment-type surcharges and account
        // deduction.
        if (ord.marginRoundId != 0)
        {
            double fullprice2 = roundToCents(fullprice);
            double fullprice3 = roundToRule(fullprice2, ord.marginRoundId);
            result.vehicleName += "Окр. суммы " + roundToCents(fullprice2) + context.getResources().getString(R.string.currency) + " -> " + roundToCents(fullprice3) + context.getResources().getString(R.string.currency) + "\r";
            fullprice = roundToCents(fullprice3);
        }

		int tariichik = 0;
		counter = 0;
		// Every kind-2 addon whose typePayId matches the payment type is applied. This loop reads
		// ord.addons directly and never uses timeOfPickup. Percentages compound in list order:
		// 1000 +10% gives 1100, then +5% gives 1155.
		while (tariichik < ord.addons.size())
		{
			FixMoney f = ord.addons.get(tariichik);
	      	if ((f.kind == 2) && (f.typePayId == taxiOrder.tariff.paymentType)) {
			    result.vehicleName += f.caption + " : " + roundToCents(fullprice) + "+" + roundToCents(f.money) + "% " + context.getResources().getString(R.string.currency) + " [" + new SimpleDateFormat("HH:mm").format(f.startMillis) + "-" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(f.endMillis) + "]\r";
			    fullprice += (fullprice / 100 * (f.money));
		    }
		    tariichik++;
		}

		result.vehiclePlate += "TAXO=" + roundToCents(fullprice) + "|";

		for (int j = 0; j < taxiOrder.tariff.completedObjects.size(); j++) {

			PlaceInfo dataItem = (PlaceInfo) taxiOrder.tariff.completedObjects.get(j);

			if (dataItem.kind == taxiOrder.tariff.paymentType)
			{
				result.vehicleName += "На счету клиента : " + roundToCents(dataItem.latitude) + " у.е. лимит: " + roundToCents(dataItem.longitude) + "\r";
				double subPrice_a = dataItem.latitude - dataItem.longitude;
				if (subPrice_a > fullprice)
					subPrice_a = fullprice;

				result.vehiclePlate += "ACNT=" + dataItem.label + "=" + fullprice + "=" + (fullprice - dataItem.latitude) + "|";
				result.vehicleName += "Списание суммы со счета : " + roundToCents(fullprice) + " [сумма заказа] - " + roundToCents(subPrice_a) + " [со счета]\r";
				// The price drops by the whole account balance (latitude), not by the capped
				// subPrice_a, which only feeds the text line. For example, a price of 300 with a
				// balance of 500 gives -200.
				fullprice = fullprice - dataItem.latitude;
			}
		}

		taxiOrder.tariff.notes.equals("");

		result.vehicleName += context.getResources().getString(R.string.idle_full) + ": " + formatSeconds(idleTime) + "\r";
		result.vehicleName += context.getResources().getString(R.string.FactMileage) + ": " + formatKm(sumInterimPrice) + " км.\r";
		result.vehicleName += context.getResources().getString(R.string.TypePayMoney) + getLabelText(taxiOrder.tariff.paymentType) + "\r";
		result.vehicleName += context.getResources().getString(R.string.total) + ": " + AppUtils.formatMoney(fullprice) + " " + context.getResources().getString(R.string.currency);
		// routeNote is a template whose @...@ placeholders are filled with payment type, tariff
		// name, idle time and distance.
		result.routeNote = result.routeNote.replace("@TypePay@", getLabelText(taxiOrder.tariff.paymentType));
		result.routeNote = result.routeNote.replace("@TariffName@", ord.name);
		result.routeNote = result.routeNote.replace("@TimeStop@", formatSeconds(idleTime));
		result.routeNote = result.routeNote.replace("@DistanceOrder@", "" + formatKm(sumInterimPrice));

		result.total = fullprice;

		return result;
	}
}
