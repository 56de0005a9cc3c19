package ru.zalrilor;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class ChatListener implements Listener {
	
	public static List<String> stopwords;
	public static List<String> whitelist;
	public static boolean stopit;
	public static boolean ban;
	public static boolean kick;
	public static boolean mute;
	public static boolean kill;
	public static int capsper;
	public static int mutetime;
	public static String reason;
	public static String altword;
	public static int warnings;
	public static boolean warnenable;
	public static String lang;
	
	/*
	 * Мап для хранения переменных каждого игрока
	 * */
	public static final Map<Player, Vars> map = new HashMap<Player, Vars>();
	
	/**
	 * Мап для отслеживания флуда
	 * */
	HashMap<String, Vars> flood = new HashMap<String, Vars>();
	
	/*
	 * Паттерны для определения ip и доменных имен
	 * */
	Pattern ipPattern;
	Pattern domenPattern;
	
	static YamlConfiguration config;
	
	/**
	 * Функция для получения объекта переменных игрока
	 * @param player Игрок, перменные которого нужно получить
	 * @return Объект с переменными игрока
	 * */
	public static Vars getVars(Player player) {
		// Keyed by the Player object, so an entry is created on first lookup and is not removed
		// anywhere in this class.
		Vars vars = map.get(player);
		if (vars != null)
			return vars;else {
		Vars nvars = new Vars();
		map.put(player, nvars);
		return nvars;
		}
	}
	
	/**
	 * Whether the matcher's current match and every later one are in the whitelist, so no address
	 * after a whitelisted one passes unchecked.
	 */
	static boolean whitelisted(Matcher m) {
		do {
			if (!whitelist.contains(m.group()))
				return false;
		} while (m.find());
		return true;
	}
	
	/**
	 * Метод для загрузки параметров конфигурации
	 * */
	public void loadConfig() {
		
		// Reads the file that Main.onEnable copies from the jar when it is missing; Main.fileConf
		// must be set before this runs.
		config = YamlConfiguration.loadConfiguration(Main.fileConf);
		
		//Загрузка списка запрещенных слов
		stopwords = config.getStringList("Swearwords");
		
		//Загрузка списка доменных имен и ip в белом списке
		whitelist = config.getStringList("Whitelist");
		
		//Отмена сообщений и замена неприемлимых слов
		stopit = config.getBoolean("Cancel");
		
		//Использование системы предупреждений
		warnenable = config.getBoolean("Warnings.enable");
		
		//Слово-замена
		altword = config.getString("Alternative");
		
		//Количество предупреждений до наказания
		warnings = config.getInt("Warnings.count");
		
		//Параметры наказаний
		ban = config.getBoolean("Punishment.ban");
		kick = config.getBoolean("Punishment.kick");
		
		mute = config.getBoolean("Punishment.mute.enable");
		mutetime = config.getInt("Punishment.mute.minutes");
		
		kill = config.getBoolean("Punishment.kill");
		
		reason = config.getString("Punishment.reason");
		
		//Процент капслока
		capsper = config.getInt("CapsPercent");
		
		//Добавление автоматических исключений к доменным именам и ip
		if(whitelist.size() < 1){
			// Runs only when the list is empty after loading, and then writes these two entries
			// back to the config file.
			whitelist.add("mc-server.example");
			whitelist.add("127.0.0.1");
			config.set("Whitelist", whitelist);
			try {
				// A failed save is only printed; the two entries still stay in the in-memory list.
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Обработчик события чата
	 * */
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onChat(PlayerChatEvent event) {
		
		//Получение объекта игрока
		Player player = event.getPlayer();
		
		//Если с момента мута прошло меньше минут, чем длится мут
		if(((int)(System.currentTimeMillis() / 1000 / 60 - Main.instanse.getMute(player)) < ChatListener.mutetime)){
			//Отправка ему сообщения о том, что он в муте
			player.sendMessage(Main.messages[12]);
			//Отмена его сообщения
			event.setCancelled(true);
			//Завершение проверки события чата
			return;
		}
		
		//Получение из события чата сообщения
		String message = event.getMessage().replaceAll("\\s+", " ");
		
		//Сообщение без пробелов
		String message2 = message.replaceAll(" ", "");
	
		//Сборка паттернов для определения ip и доменных имен
		ipPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(:\\d*)?");
		// The pattern is applied to lowercased text, so the [a-z] classes also catch uppercase
		// domains; the replacement below ignores case as well.
		domenPattern = Pattern.compile("([0-9a-z_\\-]{2,}\\.)+[a-z]{2,}(:\\d*)?");
		
		//Чекинг паттернов для ip и доменных имен
		Matcher m = ipPattern.matcher(message.toLowerCase());
		Matcher m2 = domenPattern.matcher(message.toLowerCase());
		
		//Если игрок посылает ip
		if (m.find() && !(Main.hasPermission(player, "zalrilor.ignoreall") 
				|| Main.hasPermission(player, "zalrilor.ignoreadv"))) {
			
			//Если нет ip в белом списке
			if(!whitelisted(m)){
				//Установка переменной наличия рекламы
				getVars(player).warn = true;
				//Отправка сообщения игроку
				player.sendMessage(Main.messages[10]);
				
				// With Cancel on, the event is cancelled but checking goes on, so later checks can
				// still add flags and warnings.
				if(stopit) {
					//Отмена событи чата
					event.setCancelled(true);
				}else{
					//Замена неприемлемого слова
					message = message.replaceAll(ipPattern.pattern(), altword);
				}
			}
		}
		
		//Если игрок посылает доменное имя
		if (m2.find() && !(Main.hasPermission(player, "zalrilor.ignoreall") 
				|| Main.hasPermission(player, "zalrilor.ignoreadv"))) {
			//Если нет доменного имени в белом списке
			if(!whitelisted(m2)){
				//Установка переменной наличия рекламы
				getVars(player).warn = true;
				//Отправка сообщения игроку
				player.sendMessage(Main.messages[10]);
				
				// The replacement uses the whole pattern, so every domain is replaced, whitelisted
				// ones included, once any single domain fails the whitelist.
				if(stopit) {
					//Отмена событи чата
					event.setCancelled(true);
				}else{
					//Замена неприемлемого слова
					message = message.replaceAll("(?i)" + domenPattern.pattern(), altword);
				}
			}
		}
		
		//Если во флуд-мапе есть предыдущее сообщение игрока
		if(flood.containsKey(player.getDisplayName())){
			//Получение сообщения
			Vars oldMessage = flood.get(player.getDisplayName());
			
			//Если сообщение игрока совпадает с сообщением из флуд-мапа
			//Отмена события чата и предупреждение игрока
			if (oldMessage.messageText.equalsIgnoreCase(message2) && !(Main.hasPermission(player, "zalrilor.ignoreall") 
							|| Main.hasPermission(player, "zalrilor.ignoreflood"))) {
				//Установка флага нарушения
				getVars(player).warn = true;
				//Отправка сообщения игроку
				player.sendMessage(Main.messages[9]);
				
				// With Cancel off, a repeated message is flagged and warned about but still sent
				// unchanged.
				if(stopit) {
					//Отмена событи чата
					event.setCancelled(true);
				}
			}
		}
		
		//Создание новой переменной для хранения сообщения
		Vars msg = new Vars();
		
		//Сохранение сообщений в переменную для хранения
		msg.messageText = message2;
		
		//Запись сохраненного сообщения в мап
		flood.put(player.getDisplayName(), msg);
		
		
		
		//Если сообщение игрока больше 3-х символов
		if (message.length() > 3) {
			//Счетчик капса
			int caps = 0;
			
			//Чекинг букв на капситалайз
			for (int i = 0; i < message2.length(); i++){
				// The loop counts over message2 (no spaces), so the percentage is caps out of
				// non-space characters: "ABc d" gives 2 of 4, which is 50.
				if (Character.isUpperCase(message2.charAt(i))) {
					caps++;
				}
			}
			
			//Считаем процент капслока
			int capspercent = caps * 100 / message2.length();
			
			//Если процент капслока не меньше допустимого
			if(capspercent >= capsper
					&& !(Main.hasPermission(player, "zalrilor.ignoreall") 
					|| Main.hasPermission(player, "zalrilor.ignorecaps"))){
				
				// Warned about caps even when Cancel is off; the message is then sent in
				// lowercase.
				player.sendMessage(Main.messages[8]);
				
				if(!stopit){
					// The flag set here is turned into one warning at the end of onChat, however
					// many checks fired.
					getVars(player).warn = true;
					//Приводим сообщение к нижнему регистру
					message = message.toLowerCase();
					//Устанавливаем ему обработанное сообщение
					event.setMessage(message);
				}else{
					getVars(player).warn = true;
					event.setCancelled(true);
				}
			}
		}
		
		//Чекинг слов
		for (String t : message.split(" ")) {
			
			// Words are lowercased before lookup, so stopwords must be stored in lowercase; the
			// add command stores them that way.
			if (stopwords.contains(t.toLowerCase())
					&& !(Main.hasPermission(player, "zalrilor.ignoreall") 
					|| Main.hasPermission(player, "zalrilor.ignoreswear"))) {
				
				// replace() swaps every occurrence of the word as a substring, including inside
				// longer words.
				if(!stopit){
					getVars(player).warn = true;
					getVars(player).swear = true;
					//Замена слова
					message = message.replace(t, altword);
					//Установка сообщения
					event.setMessage(message);
				}else
				{
					getVars(player).warn = true;
					getVars(player).swear = true;
					event.setCancelled(true);
				}
			}else{
				//Установка сообщения
				event.setMessage(message);
			}
		}
		
		//Если в сообщении был мат
		if (getVars(player).swear) {
			//Отправка сообщения о мате
			player.sendMessage(Main.messages[11]);
			// Cleared right after reporting so the next message starts without the swear flag;
			// warn is cleared in changeWarns.
			getVars(player).swear = false;
		}
		
		//Если было нарушение
		if (getVars(player).warn) {
			//Добавление предупреждений
			ChatListener.changeWarns(player, true);
		}
	}

	/**
	 * change true adds one warning and false removes one; both read and write warnings.yml, and
	 * nothing changes when the warning system is off.
	 */
	public static void changeWarns(Player player, boolean change) {
		
		//Если система предупреждений включена
		if(warnenable){
			
			//Добавление положительного предупреждения
			if(change){
				// Reads the stored count from disk each time, so manual edits to warnings.yml are
				// seen at once.
				int i = Main.instanse.getWarn(player.getName()) + 1;
				Main.instanse.writeWarn(player, i);
				player.sendMessage(Main.messages[6] + ": " + Main.instanse.getWarn(player.getName()) + "/" + warnings);
				// Only the adding branch clears the per-player flag; removing a warning leaves it
				// as it was.
				getVars(player).warn = false;
			}else{
				//Добавление негативного предупреждения
				int i = Main.instanse.getWarn(player.getName()) - 1;
				Main.instanse.writeWarn(player, i);
				player.sendMessage(Main.messages[7] + ": " + Main.instanse.getWarn(player.getName()) + "/" + warnings);
			}
			
			//Чекинг предупреждений на наличие нужного количества для наказания
			if(Main.instanse.getWarn(player.getName()) >= warnings){
				// Reaching the limit resets the count to zero inside punish, so the next warning
				// starts a new cycle.
				punish(player);
			}
		}
	}
	
	/**
	 * Метод наказания
	 * @param player Игрок для наказания
	 */
	public static void punish(Player player) {
		//Обнуление его нагрешений
		Main.instanse.writeWarn(player, 0);
		
		// Only the first enabled punishment applies, in the order ban, kick, mute, kill.
		if (ban) {
			//Бан
			player.setBanned(true);
			// setBanned alone does not remove an online player, so the kick is sent with the
			// reason.
			player.kickPlayer(reason);
		}else if(kick) {
			//Кик
			player.kickPlayer(reason);
		}else if(mute) {
			//Мут
			Main.instanse.mute(player);
			// The mute start time is stored in minutes, and onChat compares it against mutetime.
			player.sendMessage(Main.messages[12]);
		}else if(kill) {
			//Убитие игрока
			player.setHealth(0);
			//Отправка причины
			player.sendMessage(reason);
		}
	}
}
