package solrato.iTaxi.driver;
import android.content.Context;
import android.content.res.Resources;
import android.media.Ringtone;
import android.util.Log;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import orders.OrderData;
import app.orders.OrderRecord;
import app.orders.SettingsManager;
import app.orders.TimeUtil;
import app.orders.TaxiOrder;
import solrato.iTaxi.driver.OrderEntry;
import app.orders.TaxiDatabase;
import app.orders.Point2D;
import app.orders.HistoryState;
import app.orders.MessageRef;
import app.orders.TrackState;
import app.orders.OrderData2;
import app.orders.ItemData;
import app.orders.StatusRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class OrderManager
{

	public final class OptEquip
	{
		public int startMinute;
		public int endMinute;
		public int value;
		public ArrayList<TaxiOrder> entries;
	}

	public final class MarginRound
	{
		public int id;
		public int mode;
		public double margin;
	}

	public final class StatusItem
	{
		public int code;
		public String text;
		public String tag;
	}

	public final class Tariff
	{
		public ArrayList<FixMoney> fixMoney;
		public ArrayList<TimeMoney> timeMoney;
		public ArrayList<DistMoney> distMoney;
		public ArrayList<ZoneCost> zoneCosts;
		public ArrayList<ItemData> itemData;
		public String message = "0";
		public String title = "";
		public int active = 0;
		public int amount = 0;
		public int kind = 0;
		public ArrayList<OptEquip> optEquips = new ArrayList<OptEquip>();
		public int level = 0;
		public String note = "";
	}

	public final class TypePay
	{
		public int id;
		public String name;
		public int tariffCode;
		public double rate;
		public int kind;
		public int multiplier = 1;
		public int roundMode = 0;
		public int discount = 0;
		public int bonus = 0;
		public double commission = 0.0;
	}

	public final class FixMoney
	{
		public String name;
		public double price;
		public int type;
		public int startMinute;
		public int endMinute;
		public long validFrom;
		public long validTo;
		public int mode = 0;
	}

	public final class DistMoney
	{
		public String name;
		public int type;
		public double price;
		public int startMinute;
		public int endMinute;
		public long validFrom;
		public long validTo;
		public int mode;
		public double baseRate;
		public double extraRate;
		public double limit;
		public int excluded;
		public int blocked;
		public int minValue;
		public int maxValue;
		public int step;
	}

	public ArrayList<Object> items = new ArrayList<Object>();
	public ArrayList<Object> extraItems = new ArrayList<Object>();
	public String cancelMessage = "<b><font color=#FF0000 size=4><div align='center'>Данный заказ был снят!</font></b></p>";
	public ArrayList<OrderEntry> orders = new ArrayList<OrderEntry>();
	public ArrayList<Object> bindings = new ArrayList<Object>();
	public ArrayList<Object> typePays = new ArrayList<Object>();
	public ArrayList<Object> routes = new ArrayList<Object>();
	public ArrayList<Object> marginRounds = new ArrayList<Object>();
	public ArrayList<Object> orders2;
	public ArrayList<Object> events;
	public MessageRef settings2;
	public TaxiDatabase database;
	public Context context;
	public String driverName;
	public int retryCount;
	public String lastInfo;
	public String lastCommandText;
	public int counter;
	public Ringtone alertRingtone;
	public Ringtone alarmRingtone;
	public Ringtone cancelRingtone;
	public int extraCount;
	public int pendingCount;
	public final OrderHandler handler;
	public double latitude;
	public double longitude;
	public int currentOrderState;
	public SettingsManager settings;

	// Ellipsoidal distance in meters between two coordinates given in degrees
	public static double getDistance(double lat1, double lon1, double lat2, double lon2)
	{
		if (lat1 == lat2 && lon1 == lon2)
		{
			return 0.0;
		}
		double deltaLon = (lon1 - lon2) * 0.017453;
		double deltaLat = (lat1 - lat2) * 0.017453;
		if (deltaLon == 0.0 && deltaLat == 0.0)
		{
			return 0.0;
		}
		double midLat = (lat1 + lat2) / 2.0 * 0.017453;
		double meridianRadius = 6.335151566466321E06 / Math.pow(1.0 - Math.pow(Math.sin(midLat), 2.0) * 0.006739496742337, 1.5);
		double sinMidLat = Math.sin(midLat);
		double normalRadius = 6.378137E06 / Math.sqrt(1.0 - Math.sin(midLat) * sinMidLat * 0.006739496742337);
		double sinHalfLat = Math.pow(Math.sin(deltaLat / 2.0), 2.0);
		double lat2Rad = lat2 * 0.017453;
		double cosLat2 = Math.cos(lat2Rad);
		double cosProduct = Math.cos(0.017453 * lat1) * cosLat2;
		double angle = Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLon / 2.0), 2.0) * cosProduct + sinHalfLat)) * 2.0;
		double cosLat2Again = Math.cos(lat2Rad);
		double azimuth = Math.asin(Math.sin(deltaLon) * cosLat2Again * 1.0 / Math.sin(angle));
		double azimuthTerm = Math.pow(Math.sin(azimuth), 2.0) * meridianRadius;
		return meridianRadius * normalRadius / (Math.pow(Math.cos(azimuth), 2.0) * normalRadius + azimuthTerm) * angle;
	}

	public final DistMoney findRouteSegment(Tariff tariff, int i)
	{
		for (int k = counter; k < tariff.distMoney.size(); k++)
		{
			counter = k;
			DistMoney distMoney = tariff.distMoney.get(k);
			if (distMoney.startMinute < distMoney.endMinute)
			{
				if (distMoney.startMinute <= i && distMoney.endMinute >= i && distMoney.excluded == 0 && distMoney.blocked == 0)
				{
					return distMoney;
				}
			} else if ((distMoney.startMinute <= i || distMoney.endMinute >= i) && distMoney.excluded == 0 && distMoney.blocked == 0)
			{
				return distMoney;
			}
		}
		return null;
	}

	public static int minutesOfDay(long time)
	{
		Date date = new Date(time);
		return date.getHours() * 60 + date.getMinutes();
	}

	public static double roundToCents(double value)
	{
		return (new BigDecimal(value)).setScale(2, 3).doubleValue();
	}

	public final void removeContact(String s)
	{
		for (int i = 0; i < orders2.size(); i++)
		{
			if (((HistoryState) orders2.get(i)).id.equals(s))
			{
				orders2.remove(i);
				return;
			}
		}

	}

	public final void refreshChat(String s)
	{
		String logTag = "iTaxi_RefreshChat";
		try
		{
			if (s.indexOf("<mdv") != -1)
			{
				InputSource inputsource = new InputSource();
				inputsource.setCharacterStream(new StringReader(s));
				Document document;
				try
				{
					document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputsource);
				} catch (SAXException e)
				{
					e.printStackTrace();
					Log.d(logTag, "Err XML: " + s);
					return;
				} catch (IOException e)
				{
					e.printStackTrace();
					Log.d(logTag, "ErrXML2 " + s);
					return;
				} catch (ParserConfigurationException e)
				{
					e.printStackTrace();
					Log.d(logTag, "ErrXML3 " + s);
					return;
				}
				Element root = document.getDocumentElement();
				NodeList nodelist = root.getChildNodes();
				OrderEntry orderEntry = findOrderById(root.getAttribute("orderid"));
				if (orderEntry != null)
				{
					orderEntry.order.options.clear();
					for (int i = 0; i < nodelist.getLength(); i++)
					{
						Node node = nodelist.item(i);
						StatusRecord statusRecord = new StatusRecord(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("who").getNodeValue()), node
								.getTextContent(), Long.parseLong(node.getAttributes()
								.getNamedItem("id").getNodeValue()));
						try
						{
							statusRecord.label = node.getAttributes().getNamedItem("time_msg").getNodeValue();
						} catch (Exception e)
						{
						}
						try
						{
							statusRecord.token = node.getAttributes().getNamedItem("user_name").getNodeValue();
						} catch (Exception e)
						{
						}
						orderEntry.order.options.add(statusRecord);
					}

				}
			} else
			{
				JSONObject jsonobject = new JSONObject(s);
				jsonobject.getString("result");
				jsonobject.getString("err_txt");
				jsonobject.getString("cmd");
				OrderEntry orderEntry = findOrderById(jsonobject.getString("orderid"));
				if (orderEntry != null)
				{
					orderEntry.order.options.clear();
					JSONArray jsonarray = new JSONArray(jsonobject.getString("items"));
					for (int j = 0; j < jsonarray.length(); j++)
					{
						JSONObject item = jsonarray.getJSONObject(j);
						StatusRecord record = new StatusRecord(item.getBoolean("who"), item.getString("msg"), Long.parseLong(item.getString("id")));
						record.label = item.getString("time_msg");
						record.token = item.getString("user_name");
						try
						{
							orderEntry.order.options.add(record);
						} catch (Exception e)
						{
						}
					}

				}
			}
		} catch (Exception exception)
		{
			exception.printStackTrace();
			Log.e(logTag, "Err4 " + s);
		}
	}

	public final void removeOrder(String s)
	{
		for (int i = 0; i < bindings.size(); i++)
		{
			OrderRecord orderRecord = (OrderRecord) bindings.get(i);
			if (orderRecord.address.equals(s))
			{
				bindings.remove(i);
				break;
			}
		}
		String s1 = "";
		for (int k = 0; k < orders.size(); k++)
		{
			OrderEntry orderEntry = orders.get(k);
			if (!orderEntry.order.clientCode.equals(s))
				continue;
			s1 = orderEntry.order.comment;
			orders.remove(k);
		}

		sortOrders();
		if (s1 != "")
		{
			database.deleteTariff(s1);
		}
		database.deleteOrder(s);
		((MainActivity) context).sendUpdateListOrdersMessage();
	}

	public final void removeCompletedOrder(String s)
	{
		for (int i = 0; i < bindings.size(); i++)
		{
			OrderRecord orderRecord = (OrderRecord) bindings.get(i);
			if (orderRecord.address.equals(s))
			{
				bindings.remove(i);
				break;
			}
		}
		for (int k = 0; k < orders.size(); k++)
		{
			OrderEntry orderEntry = orders.get(k);
			if (!orderEntry.order.clientCode.equals(s) || orderEntry.order.statusCode != 8)
				continue;
			orders.remove(k);
		}

		sortOrders();
		database.deleteOrder(s);
		((MainActivity) context).sendUpdateListOrdersMessage();
	}

	public final void notifyChanged()
	{
		sendOrderRequests();
		database.saveOrders(orders);
	}

	public final OptEquip findSegment(Tariff tarif, int i)
	{
		int k = counter;
		do
		{
			if (k >= tarif.optEquips.size())
			{
				return null;
			}
			counter = k;
			OptEquip optequip = tarif.optEquips.get(k);
			if (optequip.startMinute < optequip.endMinute)
			{
				if (optequip.startMinute <= i && optequip.endMinute >= i)
				{
					return optequip;
				}
			} else
			{
				if (optequip.startMinute <= i || optequip.endMinute >= i)
				{
					return optequip;
				}
			}
			k++;
		} while (true);
	}

	public final void setOrderStatus(String s, int i)
	{
		OrderEntry orderEntry = (OrderEntry) findOrder(s);
		orderEntry.order.cityCode = i;
		orderEntry.order.orderId = getLabelText(i);
		notifyChanged();
		((MainActivity) context).sendUpdateListOrdersMessage();
	}

	public final FixMoney findRouteStep(Tariff tarif, int i)
	{
		int k = counter;
		do
		{
			if (k >= tarif.fixMoney.size())
			{
				return null;
			}
			counter = k;
			FixMoney fixmoney = tarif.fixMoney.get(k);
			if (fixmoney.startMinute < fixmoney.endMinute)
			{
				if (fixmoney.startMinute <= i && fixmoney.endMinute >= i)
				{
					return fixmoney;
				}
			} else
			{
				if (fixmoney.startMinute <= i || fixmoney.endMinute >= i)
				{
					return fixmoney;
				}
			}
			k++;
		} while (true);
	}

	public final int getOrderVersion(String s)
	{
		for (int i = 0; i < orders.size(); i++)
		{
			OrderEntry orderEntry = orders.get(i);
			if (orderEntry.order.clientCode.equals(s))
			{
				return orderEntry.order.loyaltyLevel;
			}
		}

		return -1;
	}

	public final int getTariffCode(String s)
	{
		boolean found = false;
		int cityCode = 0;
		for (int i = 0; i < orders.size(); i++)
		{
			OrderEntry orderEntry = orders.get(i);
			if (orderEntry.order.clientCode.equals(s))
			{
				found = true;
				cityCode = orderEntry.order.cityCode;
				break;
			}
		}
		if (found)
		{
			for (int i1 = 0; i1 < typePays.size(); i1++)
			{
				TypePay typePay = (TypePay) typePays.get(i1);
				if (typePay.id == cityCode)
				{
					return typePay.tariffCode;
				}
			}

		}
		return 0;
	}

	public final Point2D getActivePayment()
	{
		if (bindings.size() > 0)
		{
			for (int k = bindings.size(); k != 0; k--)
			{
				OrderRecord orderRecord = (OrderRecord) bindings.get(k - 1);
				if (orderRecord.status != 1)
					continue;
				for (int i = 0; i < orders.size(); i++)
				{
					OrderEntry orderEntry = orders.get(i);
					if (!orderEntry.order.clientCode.equals(orderRecord.address))
						continue;
					Point2D point2d = new Point2D();
					OrderData order = orderEntry.order;
					int state = order.statusCode;
					double y;
					if (state != 3 && state != 9 && state != 4)
					{
						if (order.startLat == 0.0D)
						{
							return null;
						}
						point2d.x = order.startLat;
						y = order.startLon;
					} else
					{
						// the first stop not yet passed is the target, otherwise the end point
						for (int l = 0; l < order.stops.size(); l++)
						{
							if (order.stops.get(l).state == 0)
							{
								if (order.stops.get(l).x != 0.0D)
								{
									point2d.x = order.stops.get(l).x;
									point2d.y = order.stops.get(l).y;
									return point2d;
								}
								return null;
							}
						}
						if (order.endLat == 0.0D)
						{
							return null;
						}
						point2d.x = order.endLat;
						y = order.endLon;
					}
					point2d.y = y;
					return point2d;
				}
				return null;
			}
		}
		return null;
	}

	public final void stopRingtones()
	{
		if (alertRingtone != null)
		{
			alertRingtone.stop();
		}
		if (alarmRingtone != null)
		{
			alarmRingtone.stop();
		}
		if (cancelRingtone != null)
		{
			cancelRingtone.stop();
		}
	}

	public final String getNoteText(String s)
	{
		for (int i = 0; i < orders.size(); i++)
		{
			OrderEntry orderEntry = orders.get(i);
			if (!orderEntry.order.clientCode.equals(s))
				continue;
			for (int j = 0; j < orderEntry.order.history.size(); j++)
			{
				TaxiOrder taxiorder = (TaxiOrder) orderEntry.order.history.get(j);
				if (taxiorder.minutes == 1)
				{
					return taxiorder.address;
				}
			}

		}

		return "";
	}

	public final HistoryState findContact(String s)
	{
		for (int i = 0; i < orders2.size(); i++)
		{
			if (((HistoryState) orders2.get(i)).id.equals(s))
			{
				return (HistoryState) orders2.get(i);
			}
		}

		return null;
	}

	public final StatusItem getStatusItem(int i)
	{
		StatusItem statusitem;
		Resources resources;
		for (int k = 0; k < items.size();)
		{
			if (((StatusItem) items.get(k)).code == i)
			{
				return (StatusItem) items.get(k);
			}
			k++;
		}

		switch (i)
		{
		case 1:
			statusitem = new StatusItem();
			statusitem.tag = "a7b";
			statusitem.code = 2;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Executed;
			break;

		case 2:
			statusitem = new StatusItem();
			statusitem.tag = "a7b";
			statusitem.code = 2;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Arrival;
			break;

		case 3:
			statusitem = new StatusItem();
			statusitem.tag = "a7b";
			statusitem.code = 3;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.At_Address;
			break;

		case 4:
			statusitem = new StatusItem();
			statusitem.tag = "a7b";
			statusitem.code = 4;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.In_flight;
			break;

		case 110:
			statusitem = new StatusItem();
			statusitem.tag = "a6b";
			statusitem.code = 110;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Cancel;
			break;

		case 111:
			statusitem = new StatusItem();
			statusitem.tag = "a6b";
			statusitem.code = 111;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Cancel;
			break;

		case 1000:
			statusitem = new StatusItem();
			statusitem.tag = "a7b";
			statusitem.code = 1000;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Take;
			break;

		case 1001:
			statusitem = new StatusItem();
			statusitem.tag = "";
			statusitem.code = 1001;
			statusitem.text = "";
			return statusitem;

		case 3000:
			statusitem = new StatusItem();
			statusitem.tag = "a31bm";
			statusitem.code = 3000;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.ButtonPoster;
			break;

		case 100:
			statusitem = new StatusItem();
			statusitem.tag = "a6b";
			statusitem.code = 100;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Cancel;
			break;

		case 101:
			statusitem = new StatusItem();
			statusitem.tag = "a6b";
			statusitem.code = 101;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Cancel;
			break;

		case 102:
			statusitem = new StatusItem();
			statusitem.tag = "";
			statusitem.code = 102;
			statusitem.text = "";
			return statusitem;

		case 103:
			statusitem = new StatusItem();
			statusitem.tag = "";
			statusitem.code = 103;
			statusitem.text = "";
			return statusitem;

		default:
			statusitem = new StatusItem();
			statusitem.tag = "";
			statusitem.code = -1;
			statusitem.text = "";
			return statusitem;
		}
		statusitem.text = resources.getString(i);
		return statusitem;
	}

	public final void applyOrderUpdate(TrackState trackstate, String s)
	{
		int i = 0;
		do
		{
			if (i >= orders.size())
			{
				return;
			}
			OrderEntry orderentry = orders.get(i);
			if (orderentry.order.clientCode.equals(s))
			{
				orderentry.order.tariffRate = trackstate.longitude;
				orderentry.order.sequence = trackstate.gpsType;
				orderentry.order.price = trackstate.latitude;
				orderentry.track = trackstate;
				return;
			}
			i++;
		} while (true);
	}

	public final long getPendingTime(String s)
	{
		int i = 0;
		do
		{
			if (i >= bindings.size())
			{
				long currentTimeMillis = System.currentTimeMillis();
				new TimeUtil();
				return currentTimeMillis;
			}
			OrderRecord orderrecord = (OrderRecord) bindings.get(i);
			if (orderrecord.address.equals(s) && orderrecord.status == 1)
			{
				return orderrecord.createdTime + 10000L;
			}
			i++;
		} while (true);
	}

	public final void fillActiveRoutes(ArrayList<OrderData2> arraylist)
	{
		for (int i = 0; i < routes.size(); i++)
		{
			Tariff tariff = (Tariff) routes.get(i);
			if (tariff.active == 1)
			{
				OrderData2 orderdata2 = new OrderData2();
				orderdata2.message = tariff.message;
				orderdata2.title = tariff.title;
				arraylist.add(orderdata2);
			}
		}

	}

	public final MarginRound findMarginRound(int id)
	{
		for (int i = 0; i < marginRounds.size(); i++)
		{
			MarginRound marginRound = (MarginRound) marginRounds.get(i);
			if (marginRound.id == id)
			{
				return marginRound;
			}
		}
		return null;
	}

	public final double getPayRate(String s)
	{
		Boolean found = Boolean.FALSE;
		int cityCode = 0;
		for (int i = 0; i < orders.size(); i++)
		{
			OrderEntry orderEntry = orders.get(i);
			if (orderEntry.order.clientCode.equals(s))
			{
				cityCode = orderEntry.order.cityCode;
				found = Boolean.TRUE;
				break;
			}
		}
		if (found)
		{
			for (int i = 0; i < typePays.size(); i++)
			{
				TypePay typePay = (TypePay) typePays.get(i);
				if (typePay.id == cityCode)
				{
					return typePay.rate;
				}
			}
		}
		return 1E06;
	}

	public final Object findOrder(String s)
	{
		int i = 0;
		do
		{
			if (i >= orders.size())
			{
				return null;
			}
			if (orders.get(i).order.clientCode.equals(s))
			{
				return orders.get(i);
			}
			i++;
		} while (true);
	}

	public final OrderEntry findOrderById(String s)
	{
		for (int i = 0; i < orders.size(); i++)
		{
			OrderEntry orderEntry = orders.get(i);
			if (orderEntry.order.clientCode.equals(s))
			{
				return orderEntry;
			}
		}

		return null;
	}

}
