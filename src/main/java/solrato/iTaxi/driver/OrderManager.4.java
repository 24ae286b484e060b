package solrato.iTaxi.driver;

import android.content.Context;
import android.media.Ringtone;
import android.util.Log;
import java.util.ArrayList;

import app.orders.DropoffPoint;
import app.orders.ItemData;
import app.orders.LocationData;
import app.orders.MessageRef;
import app.orders.OrderRecord;
import app.orders.OrderState;
import app.orders.OrderState2;
import app.orders.SettingsManager;
import app.orders.TaxiDatabase;
import app.orders.TaxiOrder;
import app.orders.TripInfo;

public final class OrderManager {
	public String lastMessage;
	public int currentOrderState;
	public int counter;
	public ArrayList<Object> activeWrappers = new ArrayList<Object>();
	public String cancelMessage = "<b><font color=#FF0000 size=4>"
			+ "<div align='center'>Данный заказ был снят!</font></b></p>";
	public TaxiDatabase database;
	public final OrderHandler listener;
	public SettingsManager settings2;
	public ArrayList<OrderState> orders = new ArrayList<OrderState>();
	public Context context;
	public Ringtone alertRingtone;
	public ArrayList<Object> bindings = new ArrayList<Object>();
	public ArrayList<Object> typePays = new ArrayList<Object>();
	public ArrayList<Object> routes = new ArrayList<Object>();
	public ArrayList<Object> equipmentTypes = new ArrayList<Object>();
	public ArrayList<Object> pendingItems = new ArrayList<Object>();

	public final class Tariff {
		public String code = "0";
		public String name = "";
		public int state = 0;
		public ArrayList<DistMoney> segments;
		public ArrayList<TimeMoney> checkpoints;
		public ArrayList<ZoneCost> extras;
		public ArrayList<FixMoney> addons;
		public int flags = 0;
		public int flags2 = 0;
		public ArrayList<OptEquip> blocks = new ArrayList<OptEquip>();
		public int marginRoundId = 0;
		public ArrayList<ItemData> alerts;
		public String note = "";
	}

	public final class OptEquip {
		public int id;
		public int endTime;
		public int sope;
		public ArrayList<TaxiOrder> items;
	}

	/**
	 * Adds each order loaded by loadShowMessages(1, ...) unless an entry in activeWrappers already
	 * has the same orderId, so repeated calls do not add the same order twice.
	 */
	public final void addNewOrders() {
		int i = 0;
		ArrayList<OrderState2> localArrayList = new ArrayList<>();

		database.loadShowMessages(1, localArrayList);

		for (i = 0; i < localArrayList.size(); i++) {
			
			OrderState2 localahl = localArrayList.get(i);
			Boolean localBoolean = false;

			for (int j = 0; j < activeWrappers.size(); j++) {
				if (((MessageRef) this.activeWrappers.get(j)).order.orderId
						.equals(localahl.orderId)) {
					localBoolean = true;
					break;
				}
			}

			if (!localBoolean)
				addOrder(localahl);
		}

		localArrayList.clear();
	}

	/**
	 * Appends one row per equipment type to paramArrayList. Rates then come from the order's
	 * tariff segments, and quantities and selection come from the order's history.
	 */
	public final void fillOrderRows(String orderId,
			ArrayList paramArrayList) {
		Object localObject1;
		Object localObject2;
		int i;
		int j = 0;

		int m;

		for (i = 0; i < equipmentTypes.size(); i++) {
			// Each row is a new TaxiOrder with its fields copied one by one, so the rate and
			// quantity changes below do not touch the templates in equipmentTypes.
			localObject1 = new TaxiOrder();
			localObject2 = (TaxiOrder) equipmentTypes
					.get(i);
			((TaxiOrder) localObject1).id = ((TaxiOrder) localObject2).id;
			((TaxiOrder) localObject1).selected = ((TaxiOrder) localObject2).selected;
			((TaxiOrder) localObject1).rate = ((TaxiOrder) localObject2).rate;
			((TaxiOrder) localObject1).quantity = ((TaxiOrder) localObject2).quantity;
			((TaxiOrder) localObject1).rateExtra = ((TaxiOrder) localObject2).rateExtra;
			((TaxiOrder) localObject1).rateType = ((TaxiOrder) localObject2).rateType;
			((TaxiOrder) localObject1).label = ((TaxiOrder) localObject2).label;
			paramArrayList.add(localObject1);
		}
		
		localObject2 = findOrderById(orderId);

		Tariff tariff = findGroupByCode(((OrderState) localObject2).tariff.comment);
		// With no tariff matching the order's comment code, the rows keep the template rates and
		// no history is applied.
		if (tariff == null) {
			return;
		}

		int minutesOfDay = minutesOfDay(((OrderState) localObject2).tariff.createdTime);

		// counter is reset before the segment loop and counts the segments applied.
		this.counter = 0;
		while (true)  {

			OptEquip optEquip = findSegment(tariff, minutesOfDay);
			if (optEquip == null) {
				break;
			}

			for (i = 0; i < paramArrayList.size(); i++) {

				localObject1 = (TaxiOrder) paramArrayList.get(i);
				m = ((TaxiOrder) localObject1).id;

				TaxiOrder localaow2 = null;
				for (j = 0; j < optEquip.items.size(); j++) {
					if (optEquip.items.get(j).id == m) {
						localaow2 = optEquip.items.get(j);
						break;
					}
				}

				// A segment that lists the row's id overrides its rate, rateType and rateExtra.
				// Later segments override earlier ones.
				if (localaow2 != null) {
					((TaxiOrder) localObject1).rate = localaow2.rate;
					((TaxiOrder) localObject1).rateType = localaow2.rateType;
					((TaxiOrder) localObject1).rateExtra = localaow2.rateExtra;
				}

				// a blocking segment drops items it does not list
				else if (optEquip.sope == 1) {
					// Stepping i back after the removal keeps the next row from being skipped.
					paramArrayList.remove(i);
					i--;
				}
			}
			this.counter += 1;
		}

		// Every row with a matching id takes the history quantity and is marked selected.
		for (i = 0; i < ((OrderState) localObject2).tariff.history.size(); i++) {
			localObject1 = (TaxiOrder) ((OrderState) localObject2).tariff.history.get(i);
			for (j = 0; j < paramArrayList.size(); j++) {
				TaxiOrder localaow4 = (TaxiOrder) paramArrayList.get(j);
				if (((TaxiOrder) localObject1).id == localaow4.id) {
					localaow4.quantity = ((TaxiOrder) localObject1).quantity;
					localaow4.selected = 1;
				}
			}
		}
	}

	/**
	 * Code 1000 is accepted with no change and 500 is handled as 2. Code 1 or any code of 100 and
	 * above removes the order. Other codes update the order in place.
	 */
	public final boolean setOrderStatus2(String orderId, int j) {
		int i = 0;
		
		if(j == 1000) return true;

		if (j == 500) j = 2;

		if ((j != 1) && (j < 100)) {
			synchronized (bindings) {
				for (i = 0; i < this.bindings.size(); i++) {
					OrderRecord local2 = (OrderRecord) this.bindings.get(i);
					if (local2.address.equals(orderId)) {
						local2.distance = 1;
						this.bindings.set(i, local2);
						break;
					}
				}
			}

			// The binding may already be marked with distance 1 even when no order matches and
			// false is returned.
			boolean found = false;
			for (i = 0; i < this.orders.size(); i++) {
				OrderState localahe = this.orders.get(i);
				if (localahe.tariff.clientCode.equals(orderId)) {
					// Code 3 stamps lastUpdateTime. Code 4 stamps pickupTime and finishTime.
					if (j == 3) {

						localahe.tariff.lastUpdateTime = System
								.currentTimeMillis();
					}

					if (j == 4) {

						if (settings2.autoOnTaxometr) {
							// A serviceClass of -1 is kept as is.
							if (((OrderState) localahe).tariff.serviceClass != -1) {
								((OrderState) localahe).tariff.serviceClass = 1;
							}
						}

						((OrderState) localahe).tariff.pickupTime = System.currentTimeMillis();
						((OrderState) localahe).tariff.finishTime = System.currentTimeMillis();
					}

					localahe.stateId = j;
					localahe.tariff.statusCode = j;
					this.orders.set(i, localahe);
					notifyChanged();

					found = true;
					break;
				}

			}

			if (!found) {
				return false;
			}
		} else {
			removeOrder(orderId);
		}

		((MainActivity) this.context).sendUpdateListOrdersMessage();

		return true;
	}

	public final void setPaymentType(String paramString, int paramInt) {
		int i = 0;
		// Only the first order with this client code is updated.
		for (i = 0; i < this.orders.size(); i++) {
			OrderState localahe = this.orders.get(i);
			if (localahe.tariff.clientCode.equals(paramString)) {
				localahe.tariff.deadlineTime = android.support.v4.media.c
						.d(paramInt);
				this.orders.set(i, localahe);
				return;
			}
		}
	}

	public final void sortOrders() {
		try {

			OrderState localahe2;
			OrderState localahe3;
			if (this.orders.size() > 1) {
				localahe2 = this.orders.get(0);

				// single pass by creation time
				for (int i = 1; i < this.orders.size(); i++) {
					localahe3 = this.orders.get(i);
					if (localahe2.tariff.createdTime > localahe3.tariff.createdTime) {

						orders.set(i - 1, localahe3);
						orders.set(i, localahe2);
					} else {
						localahe2 = localahe3;
					}
				}
			}
		} catch (Exception localException) {
			android.support.v4.media.c.r(localException,
					android.support.v4.media.c.l("SortOrderList - Ошибка Exception "),
					"iTaxi_TMess");
		}
	}

	/**
	 * Fills up to three display slots for the order and returns whether any slot was filled.
	 */
	public final boolean fillOrderDetails(String orderId, DropoffPoint paramabw) {
		int i = 0;
		int seconds;

		// Text, flag and zone fields are cleared first so values from an earlier call do not carry
		// over. The time fields are not cleared here.
		paramabw.firstFlag = false;
		paramabw.secondFlag = false;
		paramabw.thirdFlag = false;
		paramabw.firstText = "";
		paramabw.secondText = "";
		paramabw.thirdText = "";
		paramabw.firstZone = false;
		paramabw.secondZone = false;
		paramabw.thirdZone = false;

		Boolean localBoolean = false;

		// number of slots filled so far
		int j = 0;

		for (i = 0; i < this.orders.size(); i++) {
			
			OrderState localahe = orders.get(i);

			if (!localahe.tariff.clientCode.equals(orderId)) continue;
			
			// Stored dropoff data is copied as it stands and the pending objects are not read.
			if (localahe.dropoff != null) {

				paramabw.firstFlag = localahe.dropoff.firstFlag;
				paramabw.secondFlag = localahe.dropoff.secondFlag;
				paramabw.thirdFlag = localahe.dropoff.thirdFlag;
				paramabw.firstText = localahe.dropoff.firstText;
				paramabw.secondText = localahe.dropoff.secondText;
				paramabw.thirdText = localahe.dropoff.thirdText;
				paramabw.firstZone = localahe.dropoff.firstZone;
				paramabw.secondZone = localahe.dropoff.secondZone;
				paramabw.thirdZone = localahe.dropoff.thirdZone;
				paramabw.firstTime = localahe.dropoff.firstTime;
				paramabw.secondTime = localahe.dropoff.secondTime;
				paramabw.thirdTime = localahe.dropoff.thirdTime;

				return true;
			}

			for (int m = 0; m < ((OrderState) localahe).tariff.pendingObjects.size(); m++) {
				
				TripInfo localaod2 = (TripInfo) ((OrderState) localahe).tariff.pendingObjects.get(m);

				if (((localaod2.type == 6) || (localaod2.type == 7)) && (localaod2.mode == 0)) {

					// Once j reaches 3 there is no matching case, so further items are counted but
					// not shown.
					switch (j) {
					case 0:
						paramabw.firstFlag = true;
						paramabw.firstZone = (localaod2.status == 0);
						paramabw.firstText = localaod2.title;
						// Elapsed time is shown as minutes:seconds with seconds padded to two
						// digits, for example 125000 ms gives 125 s, shown as "2:05".
						seconds = (int)(localaod2.elapsedMs / 1000L);
						paramabw.firstTime = (seconds / 60 + ":");
						seconds -= seconds / 60 * 60;
						if (seconds > 9) {
							paramabw.firstTime = (paramabw.firstTime + seconds);
						} else {
							paramabw.firstTime = (paramabw.firstTime + "0" + seconds);
						}

						break;
					case 1:
						paramabw.secondFlag = true;
						paramabw.secondZone  = (localaod2.status == 0);
						paramabw.secondText = (localaod2.title + "\n");
						seconds = (int)(localaod2.elapsedMs / 1000L);
						paramabw.secondTime = (seconds / 60 + ":");
						seconds -= seconds / 60 * 60;
						if (seconds > 9) {
							paramabw.secondTime = (paramabw.secondTime + seconds);
						} else {
							paramabw.secondTime = (paramabw.secondTime + "0" + seconds);
						}

						break;
					case 2:
						paramabw.thirdFlag = true;
						paramabw.thirdZone = (localaod2.status == 0);
						paramabw.thirdText = (localaod2.title + "\n");
						seconds = (int)(localaod2.elapsedMs / 1000L);

						paramabw.thirdTime = (seconds / 60 + ":");
						seconds -= seconds / 60 * 60;
						if (seconds > 9) {
							paramabw.thirdTime += seconds;
						} else {
							paramabw.thirdTime = (paramabw.thirdTime + "0" + seconds);
						}

					}

					j++;

					localBoolean = true;
				}

				if ((localaod2.type == 4) && (localaod2.mode == 1)) {

					switch (j) {
					case 0:
						paramabw.firstFlag = true;
						paramabw.firstZone = (localaod2.status == 0);
						paramabw.firstText = localaod2.title;
						paramabw.firstTime = (formatKm(localaod2.distance / 60000.0) + " км");
						break;
					case 1:
						paramabw.secondFlag = true;
						paramabw.secondZone = (localaod2.status == 0);
						paramabw.secondText = (localaod2.title + "\n");
						paramabw.secondTime = (formatKm(localaod2.distance / 60000.0) + " км");
						break;
					case 2:
						paramabw.thirdFlag = true;
						paramabw.thirdZone = (localaod2.status == 0);
						paramabw.thirdText = (localaod2.title + "\n");
						paramabw.thirdTime = (formatKm(localaod2.distance / 60000.0) + " км");

					}

					j++;

					localBoolean = true;
				}
			}
		}

		return localBoolean;
	}

	/**
	 * Checks only orders with statusCode 3 and their extras with status 3 and count 1. Returns the
	 * client code of the first point whose distance from the given coordinates is not less than
	 * its heading value, or "0" when there is none.
	 */
	public final String findOrderNearPoint(double paramDouble1,
			double paramDouble2) {
		int i1 = 0;

		for (i1 = 0; i1 < orders.size(); i1++) {

			OrderState localahe = orders.get(i1);
			
			if (((OrderState) localahe).tariff.statusCode != 3) {
				continue;
			}

			for (int i = 0; i < ((OrderState) localahe).tariff.extras.size(); i++) {

				LocationData localabx = ((OrderState) localahe).tariff.extras.get(i);

				if ((localabx.status != 3) || (localabx.count != 1)) {
					continue;
				}

				Log.d("iTaxi_TMess", "TestSetOnRunStatus Len:"
						+ distanceMeters(paramDouble1, paramDouble2, localabx.latitude, localabx.longitude));

				if (distanceMeters(paramDouble1, paramDouble2,

						localabx.latitude, localabx.longitude) < localabx.heading) {
					continue;
				}

				return ((OrderState) localahe).tariff.clientCode;
			}
		}

		return "0";
	}

}
