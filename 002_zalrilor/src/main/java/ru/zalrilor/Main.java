package ru.zalrilor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Main extends JavaPlugin implements CommandExecutor {
	//Глобальные переменные
	public static final Logger _log = Logger.getLogger("Minecraft");
	/**
	 * Indices match the keys read in loadConfiguration; 0 through 12 are used by both classes.
	 */
	static String[] messages = new String[13];
	static String[] help = new String[8];
	
	/**
	 * Kept so command messages can show the plugin name.
	 */
	Plugin plugin = this;
	
	//Экземпляр плагина
	public static Main instanse;
	//Обьект листенера
	public static ChatListener cl = new ChatListener();
	
	//Конфиг
	static YamlConfiguration config2;
	
	//Файл конфигурации
	public static File fileConf;

	//Конструктор
	public Main() {
		// The static instance is set at construction so ChatListener can reach warnings.yml before
		// onEnable finishes.
		instanse = this;
	}
	
	//Событие включения плагина
	@Override
	public void onEnable() {
		
		// Metrics start only on server versions whose string begins with "1.4".
		if(getServer().getBukkitVersion().startsWith("1.4")){
			//Запуск метрики
			Metrics metrics;
			try {
				metrics = new Metrics(this);
				metrics.start();
			} catch (IOException e) {
				_log.info("Херня с метрикой");
			}
		}
		
		//Получение комманды
		getCommand("cg").setExecutor(this);
		
		//Получение файла конфигурации
		fileConf = new File(getDataFolder(), "config.yml");
		
		// The bundled config is copied only on first run; an existing file is never overwritten.
		if (!fileConf.exists())
        {
            //Обьект InputStream с файлом
            InputStream f = Main.class.getResourceAsStream("/config.yml");

            //Создание папки с плагином
            getDataFolder().mkdirs();

            //Создание файла конфига
            try (InputStream in = f; FileOutputStream w = new FileOutputStream(fileConf))
            {

                //Буфер для копирования
                byte[] buff = new byte[4096];

                // read returns -1 at end of stream, which ends the loop.
                int n = 0;

                //Заплняет буфер
                while ((n = f.read(buff)) > 0) w.write(buff, 0, n);

                //Записать в файл
                w.flush();
                
                //Закрыть файл
                w.close();

                buff = null;
            }
            catch (Exception ex)
            {
                // If the copy fails, loadConfig still runs and reads whatever file exists,
                // possibly none.
                ex.printStackTrace();
            }
        }
		
		//Рег ивента
		getServer().getPluginManager().registerEvents(new ChatListener(), this);
		
		//Подгрузка запрещенеых слов и доменных именни
		cl.loadConfig();
		
		// loadConfig must run first, because stopwords stays null until it is loaded.
		getLogger().info("Loaded " + ChatListener.stopwords.size() + " blocked words");
		
		//Загрузка языка
		createLang();
		// createLang comes first so messages.yml exists before messages are read.
		loadConfiguration();
		
		//Создание файла предупреждений
		createWarnings();
	}
	
	//Событие выключения плагина
	@Override
	public void onDisable() {
	}
	
	//Создание файла предупреждений
	public void createWarnings(){
		// warnings.yml holds both warning counts and mute times for every player.
		File flang = new File(getDataFolder(), "/warnings.yml");
		if(!flang.exists()){
			try (InputStream in = Main.class.getResourceAsStream("/warnings.yml");
					OutputStream out = new FileOutputStream(flang)) {
				byte[] buf = new byte[1024];
				int len;
				// A zero-length read also stops the copy; the last chunk is written before close.
				while((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
			} catch (Exception ex) { ex.printStackTrace(); }
		}
	}
	
	//Создание языкового файла и его заполнение
	public void createLang(){
		File flang = new File(getDataFolder(), "/messages.yml");
		if(!flang.exists()){
			try (InputStream in = Main.class.getResourceAsStream("/messages.yml");
					OutputStream out = new FileOutputStream(flang)) {
				byte[] buf = new byte[1024];
				int len;
				while((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
			} catch (Exception ex) { ex.printStackTrace(); }
		}
	}
	
	/**
	 * Получение количество предупреждени у игрока
	 * @param player Игрок, количество нагрешений которого нужно узнать
	 */
	public int getWarn(String player){
		//Инициализация файла конфигурации работы с предупреждениями
		File flang = new File(getDataFolder(), "/warnings.yml");
		//Инициализация конфигурации
		config2 = YamlConfiguration.loadConfiguration(flang);
		
		//Получение количества предупреждений и возращение количества предупреждений
		return config2.getInt("Players." + player +".warnings");
	}
	
	/**
	 * Запись новых данных по количеству нагрешений
	 * @param player Игрок, нагрешения которого нужно записать
	 * @param i Новое значение нагрешений
	 */
	public void writeWarn(Player player, int i){

		//Открытие файла с нагрешениями
		File flang = new File(getDataFolder(), "/warnings.yml");
		//Загрузка конфигурации с нагрешениями
		config2 = YamlConfiguration.loadConfiguration(flang);

		// Holds one section per player name; the count and mute time are stored as its children,
		// and an existing section keeps its mute time.
		if (config2.getConfigurationSection("Players."+player.getName()) == null)
			config2.createSection("Players."+player.getName());
    	config2.set("Players."+player.getName()+".warnings", i);
    	
		try {
			config2.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Метод мута игрока
	 * @param player Игрок, которого нужно замутить
	 */
	public void mute(Player player)
	{
		//Открытие файла с нагрешениями
		File flang = new File(getDataFolder(), "/warnings.yml");
		//Загрузка конфигурации с нагрешениями
		config2 = YamlConfiguration.loadConfiguration(flang);
		
		// The value is minutes since the epoch, so onChat can compare it with the current minute.
		config2.set("Players."+player.getName()+".mute", System.currentTimeMillis() / 1000 / 60);
		
		    try {
		    	config2.save(flang);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
	}
	
	/**
	 * Returns 0 for players never muted, so the elapsed time is large and the mute check passes.
	 */
	public int getMute(Player player)
	{
		//Инициализация файла конфигурации работы с предупреждениями
		File flang = new File(getDataFolder(), "/warnings.yml");
		//Инициализация конфигурации
		config2 = YamlConfiguration.loadConfiguration(flang);
		
		//Получение времени мута в минутах
		return config2.getInt("Players."+ player.getName() +".mute");
	}
	
	public void unMute(Player player)
	{
		//Открытие файла с нагрешениями
		File flang = new File(getDataFolder(), "/warnings.yml");
		//Загрузка конфигурации с нагрешениями
		config2 = YamlConfiguration.loadConfiguration(flang);
		
		// Zero means no mute, since any current minute count minus zero is far above mutetime.
		config2.set("Players."+player.getName()+".mute", 0);
		
		    try {
		    	config2.save(flang);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
	}
	
	/**
	 * Метод для подгрузки языкового файла
	 */
	public void loadConfiguration() {
			
			File flang = new File(getDataFolder(), "/messages.yml");
			config2 = YamlConfiguration.loadConfiguration(flang);			
			
			messages[0] = config2.getString("wordexist");
			messages[1] = config2.getString("newword");
			messages[2] = config2.getString("addwarns");
			messages[3] = config2.getString("remwarns");
			messages[4] = config2.getString("plnotfound");
			messages[5] = config2.getString("warnszero");
			messages[6] = config2.getString("getwarn");
			messages[7] = config2.getString("remwarn");
			messages[8] = config2.getString("caps");
			messages[9] = config2.getString("flood");
			messages[10] = config2.getString("adv");
			messages[11] = config2.getString("swear");
			messages[12] = config2.getString("muted");
			
			for(int i = 0; i < messages.length; i++)
				messages[i] = messages[i].replaceAll("&([0-9a-f])", "§$1");
	}
	
	/**
	 * Метод для проверки на права
	 * @param player Игрок для проверки прав
	 * @param permission Право, которое нужно проверить
	 */
	public static boolean hasPermission(Player player, String permission) {
		// Operators pass every check without querying PermissionsEx.
		if (player.isOp())
			return true; else return PermissionsEx.getUser(player).has(permission);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, final Command command, String label, String[] args) {
		
		//Заполнение информационной строки
			//Заголовок справки
		help[0] = "ZalriLor v"+ getDescription().getVersion() +" commands help:";
		help[1] = ChatColor.GRAY + "/" + command.getName() + " help" +ChatColor.GOLD+ " - this page.";
		help[2] = ChatColor.GRAY + "/" + command.getName() + " add [WORD]" +ChatColor.GOLD+ " - add new swearword [WORD]";
		help[3] = ChatColor.GRAY + "/" + command.getName() + " addwarn [PLAYER]" +ChatColor.GOLD+ " - Add a warning to [PLAYER]";
		help[4] = ChatColor.GRAY + "/" + command.getName() + " removewarn [PLAYER]" +ChatColor.GOLD+ " - Remove a warning to [PLAYER]";
		help[5] = ChatColor.GRAY + "/" + command.getName() + " list" + ChatColor.GOLD + " - The list of players with warnings.";
		help[6] = ChatColor.GRAY + "/" + command.getName() + " clear" + ChatColor.GOLD + " - clear warnings.";
		help[7] = ChatColor.GRAY + "/" + command.getName() + " reload" + ChatColor.GOLD + " - reload ZalriLor.";
		
		//Если команда это "/cg"
		if (command.getName().equalsIgnoreCase("cg")) {
			
			//То если есть аргументы
			if (args.length > 0) {
				//И если пишет он reload
				if (args[0].equalsIgnoreCase("reload")) {
					//Консоль имеет все права
					if (!(sender instanceof Player) || hasPermission((Player) sender, "zalrilor.reload")) {
						// Both branches reload the same way; only where the result is reported
						// differs.
						if (sender instanceof Player) {
							//Перезагрузка сообщений и конфигурации
							loadConfiguration();
							cl.loadConfig();
							sender.sendMessage("[" + plugin.getName() + "] Loaded " + ChatListener.stopwords.size() + " blocked words");
							sender.sendMessage("[" + plugin.getName() + "] ZalriLor reloaded!");
						}else{
							//Перезагрузка сообщений и конфигурации
							loadConfiguration();
							cl.loadConfig();
							getLogger().info("[" + plugin.getName() + "] Loaded " + ChatListener.stopwords.size() + " blocked words");
							getLogger().info("ZalriLor reloaded!");
						}
					}else{
						sender.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
					}
					return true;
				}
				
				//Если пишет он list
				if (args[0].equalsIgnoreCase("list")) {
					if (!(sender instanceof Player) || hasPermission((Player) sender, "zalrilor.list")) {
					File flang = new File(getDataFolder(), "/warnings.yml");
					config2 = YamlConfiguration.loadConfiguration(flang);
						// After clear, Players is stored as an empty string, which this compares
						// against to report an empty list.
						if (!(config2.get("Players").equals(""))) {
						Set<String> list = config2.getConfigurationSection("Players").getKeys(false);
						sender.sendMessage("[ZalriLor] List of warned players:");
							for (String st : list)
							{
								// getWarn reloads warnings.yml for every listed player.
								sender.sendMessage(ChatColor.GRAY+st+ChatColor.RESET+" - "+ChatColor.GOLD+getWarn(st)+" warnings");
							}
						} else {
							sender.sendMessage("[ZalriLor] List is empty");
						}
					}else{
						sender.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
					}
					return true;
				}
				
				//Если пишет он add
				if (args[0].equalsIgnoreCase("add")) {
					if (!(sender instanceof Player) || hasPermission((Player) sender, "zalrilor.addword")) {
					//Если длина меньше двух
					if (args.length < 2) {
						//Отправка ошибки
						sender.sendMessage("[" + plugin.getName() + "]" + ChatColor.DARK_RED + " Enter word!");
						return true;
					}
					
					//Удаление лишних пробелов
					args[1] = args[1].replaceAll("\\s+", "");
					
					//Если в настоящих словах содержится новое слово
					if (ChatListener.stopwords.contains(args[1].toLowerCase())) {
						//То добавить его не надо, вывести ошибку
						sender.sendMessage("[" + plugin.getName() + "] " + messages[0]);
					} else {
						//Иначе добавить в список стоп-слов
						ChatListener.stopwords.add(ChatListener.stopwords.size(), args[1].toLowerCase().trim());
						// Writes through getConfig, which is separate from the YamlConfiguration
						// that ChatListener loads from the same file; it is read again first, so
						// edits made on disk since are kept.
						reloadConfig();
						getConfig().set("Swearwords", ChatListener.stopwords);
						saveConfig();
						//И сказать о успехе выполнения
						sender.sendMessage("[" + plugin.getName() + "] " + messages[1] +" "+ args[1].toLowerCase().trim());
					}
					}else{
						sender.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
					}
					return true;
				}
				
				//Если пишет он help
				if (args[0].equalsIgnoreCase("help"))
				{
					if (!(sender instanceof Player) || hasPermission((Player) sender, "zalrilor.help")) {
						//Отправка справки
						sender.sendMessage(help);
					}else{
						sender.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
					}
					return true;
				}
				
				//Если пишет он clear
				if (args[0].equalsIgnoreCase("clear")) {
					if (!(sender instanceof Player) || hasPermission((Player) sender, "zalrilor.clear")) {
						File flang = new File(getDataFolder(), "/warnings.yml");
						config2 = YamlConfiguration.loadConfiguration(flang);
							// Replaces the whole section, which wipes warning counts and mute
							// times alike.
							config2.set("Players", "");
							
							try {
								config2.save(flang);
							} catch (IOException e) {
								e.printStackTrace();
								sender.sendMessage("Error!");
								return true;
							}
							sender.sendMessage("[" + plugin.getName() + "] Warnings cleared!");
					}else{
						sender.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
					}
					return true;
				}
				
				//Если пишет он addwarn
				if (args[0].equalsIgnoreCase("addwarn")) {
					if (!(sender instanceof Player) || hasPermission((Player) sender, "zalrilor.addwarn")) {
					if (args.length < 2) {
						if (sender instanceof Player) {
							sender.sendMessage("[" + plugin.getName() + "]" + ChatColor.DARK_RED + " Enter nick!");
						} else getLogger().info("Invalid command!");
						return true;
					}
					
					args[1] = args[1].replaceAll("\\s+", "");
					
					// Finds only online players, so offline names get the not-found message.
					Player player = Bukkit.getServer().getPlayer(args[1]);
					if (player != null) {
						ChatListener.changeWarns(player, true);
						if (sender instanceof Player) {
							sender.sendMessage("[ZalriLor] " + messages[2] + " " + player.getDisplayName());
						} else {
							_log.info(messages[2] + " " + player.getDisplayName());
						}
					}else {
						sender.sendMessage("[ZalriLor] " + messages[4]);
					}
					}else{
						sender.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
					}
					return true;
				}
				
				//Если он пишет removewarn
				if (args[0].equalsIgnoreCase("removewarn")) {
					if (!(sender instanceof Player) || hasPermission((Player) sender, "zalrilor.removewarn")) {
					//Если длина символов меньше двух
					if (args.length < 2) {
						if (sender instanceof Player) {
							sender.sendMessage("[" + plugin.getName() + "]" + ChatColor.DARK_RED + " Enter nick!");
						} else getLogger().info("Invalid command!");
						return true;
					}
					
					//Удаление лишних пробелов
					args[1] = args[1].replaceAll("\\s+", "");
					//Получение игрока
					Player player = Bukkit.getServer().getPlayer(args[1]);
					if (player != null) {
						//Если количество нагрешений игрока не ноль
						if (getWarn(player.getName()) != 0) {
						ChatListener.changeWarns(player, false);
						if (sender instanceof Player) {
							sender.sendMessage("[ZalriLor] " + messages[3] + " " + player.getDisplayName());
						} else {
							_log.info(messages[3] + " " + player.getDisplayName());
						}
						} else sender.sendMessage("[ZalriLor] " + messages[5]);
					}else{
						sender.sendMessage("[ZalriLor] " + messages[4]);
					}
					}else{
						sender.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
					}
					return true;
				}
			}else {
				sender.sendMessage(help);
				return true;
			}
		}
		// Always true, so the server never prints the command's usage line.
		return true;
	}
}
