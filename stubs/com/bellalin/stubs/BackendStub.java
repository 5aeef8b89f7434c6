/*
 * Runs a loopback HTTP server whose one handler routes each request by path: /images/ returns a
 * blank 64x32 PNG, /pay/ followed by a payment id returns a page showing whether that purchase is
 * paid, and /user/ followed by a call name is answered in a BaseResponse JSON envelope of Success,
 * Data and Message. The call name is the rest of the path with slashes removed and lowercased, and
 * query keys are lowercased too, so their casing does not change the outcome. The
 * useraccountexists, createuser and authenticate calls need no token. Every other call finds its
 * user by matching the Authorization header, ignoring case, against "bearer " plus each user's
 * token value, and answers 401 when nothing matches. Users, passwords, machines, machine-to-user
 * links and payments are held in maps that every call shares, and handle and markPaid are
 * synchronized on the instance so requests and a test's own calls do not interleave. start must be
 * called before stop, because stop uses the server that start creates.
 */
package com.bellalin.stubs;

import com.bellalin.entities.Location;
import com.bellalin.entities.Machine;
import com.bellalin.entities.PaymentURL;
import com.bellalin.entities.Promotion;
import com.bellalin.entities.ReconcileCards;
import com.bellalin.entities.Token;
import com.bellalin.entities.User;
import com.bellalin.entities.UserAccountExist;
import com.bellalin.entities.VirtualCard;
import com.bellalin.web.responses.BaseResponse;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the laundry back-end server, which cannot be had here: a small HTTP server on
 * loopback that answers the calls of WebServicesClient in the JSON shapes of com.bellalin.web.responses
 * and com.bellalin.entities, keeping users, machines, promotions and purchases in memory.
 * Its payment page answers unpaid; only a test's own call to {@link #markPaid(String)} pays a purchase.
 * Start: mvn -q test-compile exec:java  (port 8089, the app's base_sql_url_production)
 */
public class BackendStub implements HttpHandler
{
	public static final int DEFAULT_PORT = 8089;

	private static final long MINUTE = 60 * 1000;

	private final Gson mGson = new Gson();
	private final Map<String, User> mUsers = new HashMap<String, User>();
	private final Map<String, String> mPasswords = new HashMap<String, String>();
	private final Map<String, Machine> mMachines = new HashMap<String, Machine>();
	private final Map<Machine, User> mMachineUsers = new HashMap<Machine, User>();
	private final List<Location> mLocations = new ArrayList<Location>();
	private final List<Promotion> mPromotions = new ArrayList<Promotion>();
	private final Map<String, Payment> mPayments = new HashMap<String, Payment>();
	private HttpServer mServer;
	private int mNextId = 1;

	/** A requested purchase: its amount reaches the balance once it is paid */
	private static class Payment
	{
		User mUser;
		float mAmount;
		boolean mPaid;
	}

	public static void main(String[] _args) throws IOException
	{
		int port = _args.length > 0 ? Integer.parseInt(_args[0]) : DEFAULT_PORT;
		new BackendStub().start(port);
		System.out.println("Stand-in back-end listening on http://localhost:" + port + "/");
	}

	public BackendStub()
	{
		Location north = addLocation("1", "North Hall");
		addMachine(north, "NH000001", "Washer 1", "Washer", Machine.AVAILABLE, 0);
		addMachine(north, "NH000002", "Dryer 1", "Dryer", Machine.NOTAVAILABLE, 30);
		addMachine(north, "NH000003", "Washer 2", "Washer", Machine.CARDPRESENT, 0);
		Location south = addLocation("2", "South Hall");
		addMachine(south, "SH000001", "Washer 3", "Washer", Machine.AVAILABLE, 0);
		addMachine(south, "SH000002", "Dryer 2", "Dryer", Machine.NOTAVAILABLE, 90);
		addMachine(south, "SH000003", "Dryer 3", "Dryer", Machine.UNKNOWN, 0);

		addPromotion("Spend 20, get 5", "BONUS5", 20, 5);
		addPromotion("Spend 50, get 15", "BONUS15", 50, 15);
	}

	public void start(int _port) throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), _port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	/**
	 * The test's own call that pays a purchase: its amount, with its promotion's bonus, is added to the balance
	 */
	public synchronized void markPaid(String _paymentUrl)
	{
		Payment payment = mPayments.get(_paymentUrl.substring(_paymentUrl.lastIndexOf('/') + 1));
		if (!payment.mPaid)
		{
			payment.mPaid = true;
			payment.mUser.AccountBalance += payment.mAmount;
		}
	}

	private Location addLocation(String _id, String _name)
	{
		Location location = new Location();
		location.LocationID = _id;
		location.Name = _name;
		location.Description = _name + " laundry room";
		location.MachineList = new ArrayList<Machine>();
		mLocations.add(location);
		return location;
	}

	private void addMachine(Location _location, String _id, String _name, String _category, int _status, int _minutesLeft)
	{
		Machine machine = new Machine();
		machine.MachineId = _id;
		machine.Name = _name;
		machine.Category = _category;
		machine.LocationId = _location.LocationID;
		setStatus(machine, _status, _minutesLeft);
		_location.MachineList.add(machine);
		mMachines.put(_id, machine);
	}

	private void addPromotion(String _name, String _code, float _required, float _given)
	{
		Promotion promotion = new Promotion();
		promotion.PromotionId = mPromotions.size() + 1;
		promotion.PromotionName = _name;
		promotion.PromotionCode = _code;
		promotion.PromotionDescription = "Add at least " + _required + " in one purchase and receive " + _given + " more";
		promotion.PromotionAmountRequired = _required;
		promotion.PromotionAmountGiven = _given;
		promotion.PromotionIsActive = true;
		mPromotions.add(promotion);
	}

	private static void setStatus(Machine _machine, int _status, int _minutesLeft)
	{
		String[] texts = { "", "Available", "In use", "", "Out of order", "Card present" };
		_machine.Status = _status;
		_machine.Available = _status == Machine.AVAILABLE;
		_machine.StatusText = texts[_status];
		_machine.EstimatedCompletionTime = _minutesLeft > 0 ? utc(new Date(System.currentTimeMillis() + _minutesLeft * MINUTE)) : null;
	}

	private static String utc(Date _date)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(_date);
	}

	@Override
	public synchronized void handle(HttpExchange _exchange) throws IOException
	{
		String path = _exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(_exchange.getRequestURI().getRawQuery());
		String host = "http://" + _exchange.getRequestHeaders().getFirst("Host") + "/";

		if (path.startsWith("/images/"))
		{
			BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(_exchange, 200, "image/png", png.toByteArray());
			return;
		}
		if (path.startsWith("/pay/") && mPayments.containsKey(path.substring(5)))
		{
			Payment payment = mPayments.get(path.substring(5));
			String page = "<html><body><h1>Payment of " + payment.mAmount + "</h1><p>" + (payment.mPaid ? "Paid" : "Unpaid") + "</p></body></html>";
			send(_exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!path.startsWith("/user/"))
		{
			send(_exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}

		String call = path.substring(6).replace("/", "").toLowerCase(Locale.US);
		String email = query.get("email");

		if (call.equals("useraccountexists"))
		{
			UserAccountExist exist = new UserAccountExist();
			exist.UserAccountExist = mUsers.containsKey(email);
			answer(_exchange, !exist.UserAccountExist, exist, exist.UserAccountExist ? "An account already exists for " + email : null);
		}
		else if (call.equals("createuser"))
		{
			Machine machine = mMachines.get(query.get("machineid"));
			if (email == null || !email.contains("@") || mUsers.containsKey(email))
			{
				answer(_exchange, false, null, "The email is invalid or already in use");
			}
			else if (machine == null)
			{
				answer(_exchange, false, null, "Unknown machine " + query.get("machineid"));
			}
			else
			{
				answer(_exchange, true, createUser(email, query.get("password"), machine), null);
			}
		}
		else if (call.equals("authenticate"))
		{
			User user = mUsers.get(email);
			if (user == null || !mPasswords.get(email).equals(query.get("password")))
			{
				answer(_exchange, false, null, "Incorrect email or password");
			}
			else
			{
				user.Token = newToken();
				answer(_exchange, true, user, null);
			}
		}
		else
		{
			User user = userOfToken(_exchange.getRequestHeaders().getFirst("Authorization"));
			if (user == null)
			{
				_exchange.getResponseHeaders().add("WWW-Authenticate", "Bearer");
				send(_exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
				return;
			}
			answerUserCall(_exchange, call, query, user, host);
		}
	}

	/**
	 * The calls that need the bearer token of a signed-in user
	 */
	private void answerUserCall(HttpExchange _exchange, String _call, Map<String, String> _query, User _user, String _host) throws IOException
	{
		refreshMachines();

		if (_call.equals("getpromotionlist"))
		{
			for (Promotion promotion : mPromotions)
			{
				promotion.PromotionImageURL = _host + "images/promotion" + promotion.PromotionId + ".png";
			}
			answer(_exchange, true, mPromotions, null);
		}
		else if (_call.equals("getmachineinfo"))
		{
			Machine machine = mMachines.get(_query.get("machineid"));
			answer(_exchange, machine != null, machine, machine == null ? "No machine has the number " + _query.get("machineid") : null);
		}
		else if (_call.equals("createvirtualcard"))
		{
			Machine machine = mMachines.get(_query.get("machineid"));
			VirtualCard card = new VirtualCard();
			card.Succeeded = machine != null && machine.Status == Machine.AVAILABLE;
			if (card.Succeeded)
			{
				card.CardID = UUID.randomUUID().toString();
				card.CardStatus = 1;
				card.CardStatusText = "Active";
				setStatus(machine, Machine.NOTAVAILABLE, machine.Category.equals("Dryer") ? 60 : 45);
				machine.MachineInUseID = mNextId++;
				mMachineUsers.put(machine, _user);
			}
			else
			{
				card.FailureMessage = machine == null ? "Unknown machine" : "The machine is not available";
			}
			answer(_exchange, card.Succeeded, card, card.FailureMessage);
		}
		else if (_call.equals("laundrystatus"))
		{
			answer(_exchange, true, machinesOf(_user), null);
		}
		else if (_call.equals("deletemachineinuse"))
		{
			for (Machine machine : machinesOf(_user))
			{
				if (String.valueOf(machine.MachineInUseID).equals(_query.get("machineinuseid")))
				{
					mMachineUsers.remove(machine);
					machine.MachineInUseID = 0;
				}
			}
			answer(_exchange, true, machinesOf(_user), null);
		}
		else if (_call.equals("roomview"))
		{
			answer(_exchange, true, mLocations, null);
		}
		else if (_call.equals("requestpurchase"))
		{
			requestPurchase(_exchange, _query, _user, _host);
		}
		else if (_call.equals("") && String.valueOf(_user.AppUserId).equals(_query.get("userid")))
		{
			answer(_exchange, true, _user, null);
		}
		else if (_call.equals("reconcilecards"))
		{
			ReconcileCards balance = new ReconcileCards();
			balance.AccountBalance = _user.AccountBalance;
			answer(_exchange, true, balance, null);
		}
		else
		{
			send(_exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void requestPurchase(HttpExchange _exchange, Map<String, String> _query, User _user, String _host) throws IOException
	{
		PaymentURL url = new PaymentURL();
		float amount;
		try
		{
			amount = new BigDecimal(_query.get("amount")).floatValue();
		}
		catch (RuntimeException e)
		{
			amount = 0;
		}

		if (amount <= 0)
		{
			answer(_exchange, false, url, "The amount " + _query.get("amount") + " is not a valid purchase amount");
			return;
		}

		Payment payment = new Payment();
		payment.mUser = _user;
		payment.mAmount = amount;
		for (Promotion promotion : mPromotions)
		{
			if (promotion.PromotionCode.equalsIgnoreCase(_query.get("promotioncode")) && amount >= promotion.PromotionAmountRequired)
			{
				payment.mAmount += promotion.PromotionAmountGiven;
			}
		}

		String id = UUID.randomUUID().toString();
		mPayments.put(id, payment);
		url.PaymentURL = _host + "pay/" + id;
		answer(_exchange, true, url, null);
	}

	private User createUser(String _email, String _password, Machine _machine)
	{
		User user = new User(null, null);
		user.AppUserId = mNextId++;
		user.InternalId = user.AppUserId;
		user.ExternalKey = UUID.randomUUID().toString();
		user.Token = newToken();
		user.AccountName = _email;
		user.AccountBalance = 0;
		user.AccountLowBalanceIndicator = 5;
		user.AccountMinimumPurchaseAmount = 5;
		user.AccountCurrencyTypeID = 1;
		user.AccountCurrencyUniCode = "0024";
		user.AccountWelcomeTitle = "Welcome to Bellalin";
		user.AccountWelcomeText = "Your account is ready. Add funds to start a machine.";
		user.IsRoomViewAvailable = true;
		user.PrimaryLocation = _machine.LocationId;
		mUsers.put(_email, user);
		mPasswords.put(_email, _password);
		return user;
	}

	private static Token newToken()
	{
		Token token = new Token();
		token.Value = UUID.randomUUID().toString();
		token.Expires = utc(new Date(System.currentTimeMillis() + 24 * 60 * MINUTE));
		return token;
	}

	private User userOfToken(String _authorization)
	{
		for (User user : mUsers.values())
		{
			if (_authorization != null && _authorization.equalsIgnoreCase("bearer " + user.Token.Value))
			{
				return user;
			}
		}
		return null;
	}

	private List<Machine> machinesOf(User _user)
	{
		List<Machine> machines = new ArrayList<Machine>();
		for (Map.Entry<Machine, User> entry : mMachineUsers.entrySet())
		{
			if (entry.getValue() == _user)
			{
				machines.add(entry.getKey());
			}
		}
		return machines;
	}

	/**
	 * A machine whose cycle has ended is free again; it stays in its user's list until deleted
	 */
	private void refreshMachines()
	{
		String now = utc(new Date());
		for (Machine machine : mMachines.values())
		{
			if (machine.Status == Machine.NOTAVAILABLE && machine.EstimatedCompletionTime.compareTo(now) <= 0)
			{
				machine.Status = Machine.AVAILABLE;
				machine.Available = true;
				machine.StatusText = "Available";
			}
		}
	}

	private static Map<String, String> parseQuery(String _query)
	{
		Map<String, String> values = new HashMap<String, String>();
		if (_query != null)
		{
			for (String pair : _query.split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
				{
					values.put(pair.substring(0, equals).toLowerCase(Locale.US), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private void answer(HttpExchange _exchange, boolean _success, Object _data, String _message) throws IOException
	{
		BaseResponse<Object> response = new BaseResponse<Object>();
		response.Success = _success;
		response.Data = _data;
		response.Message = _message;
		send(_exchange, 200, "application/json; charset=utf-8", mGson.toJson(response).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange _exchange, int _status, String _contentType, byte[] _body) throws IOException
	{
		_exchange.getResponseHeaders().add("Content-Type", _contentType);
		_exchange.sendResponseHeaders(_status, _body.length);
		OutputStream out = _exchange.getResponseBody();
		out.write(_body);
		out.close();
	}
}
