/*
 * Main is the plugin's entry point. On first start it copies the bundled config.yml, messages.yml
 * and warnings.yml into the data folder, and existing copies are left alone. It then loads the
 * swear-word list through ChatListener and the message texts, and answers the cg command. Warning
 * counts and mute stamps sit in warnings.yml under Players.<name>. Every reader and writer reloads
 * that file into the shared static config2 first, so the file on disk, not memory, holds the
 * current values. Swear words are one |-separated string in ChatListener.stopwords, which
 * containWord searches and the add subcommand extends.
 */
package ru.zalrilor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registered as the executor of cg in onEnable. The static instanse lets static helpers such as
 * floodTimer reach the plugin object that the scheduler needs.
 */
public class Main extends JavaPlugin implements CommandExecutor {

	/**
	 * Shared logger, used for console-side replies and word-count lines beside the plugin's own
	 * getLogger().
	 */
	public static final Logger _log = Logger.getLogger("Minecraft");
	/**
	 * loadConfiguration fills slots 0 to 12 from fixed messages.yml keys, and command replies read
	 * them by index: 0 word exists, 1 word added, 2 warning added, 3 warning removed, 4 player not
	 * found, 5 no warnings. The colour loop runs over the whole length, so every slot must be
	 * assigned there.
	 */
	static String[] messages = new String[13];
	/**
	 * onCommand refills this on each call, because the lines embed the command name and the plugin
	 * version.
	 */
	static String[] help = new String[9];
	/**
	 * Alias of this, used only for getName in reply prefixes.
	 */
	Plugin plugin = this;
	public static Main instanse;
	/**
	 * This instance is used only for loadConfig. onEnable registers a separate ChatListener for
	 * events, and the word list they share lives in the static stopwords.
	 */
	public static ChatListener cl = new ChatListener();
	/**
	 * Scratch YAML handle that each method reassigns from disk before use, so nothing in it
	 * carries over between calls.
	 */
	static YamlConfiguration config2;
	/**
	 * Path of config.yml in the data folder, set in onEnable before the copy check.
	 */
	public static File fileConf;
	
	/**
	 * Each pattern captures the code character so that replaceAll("§$1") keeps it. For example
	 * "&c" becomes "§c", and with (?i) "&C" becomes "§C".
	 */
	protected static Pattern chatColorPattern = Pattern.compile("(?i)&([0-9A-F])"); //стандартные цвета
	protected static Pattern chatMagicPattern = Pattern.compile("(?i)&([K])"); //случайные символы
	protected static Pattern chatBoldPattern = Pattern.compile("(?i)&([L])"); //жирный
	protected static Pattern chatStrikethroughPattern = Pattern.compile("(?i)&([M])"); //зачеркнутный
	protected static Pattern chatUnderlinePattern = Pattern.compile("(?i)&([N])"); //подчеркнутый
	protected static Pattern chatItalicPattern = Pattern.compile("(?i)&([O])"); //курсив
	protected static Pattern chatResetPattern = Pattern.compile("(?i)&([R])"); //сброс стилей
	public Main()
	{
		// Bukkit creates the plugin once, so this sets the static handle before onEnable runs.
		instanse = this;
	}
	public void onEnable()
    {
        // Metrics starts only when the server's Bukkit version string begins with "1.4". An
        // IOException from it is only logged and startup continues.
        if(getServer().getBukkitVersion().startsWith("1.4")) {
	        try{
	                Metrics metrics = new Metrics(this);
	                metrics.start();
	        } catch (IOException e) {
	                _log.info("Херня с метрикой");  
	        }
        }
			// Works only if plugin.yml declares a command named cg.
			getCommand("cg").setExecutor(this);
			// config.yml is written only when absent, so admin edits survive restarts.
			fileConf = new File(getDataFolder(), "config.yml");
			if(!fileConf.exists()){
				  InputStream in = Main.class.getResourceAsStream("/config.yml");
				  // The data folder must exist before FileOutputStream can create a file in it. On
				  // a first run it does not, so it is made here.
				  getDataFolder().mkdirs();
					try(InputStream resource = in; FileOutputStream fos = new FileOutputStream(fileConf)){
					    byte[] buff = new byte[4096];
					    int n;
					    while((n = in.read(buff)) > 0) fos.write(buff, 0, n);
					    fos.flush();
					    fos.close();
					    buff = null;
					}catch(Exception e){e.printStackTrace();}
			}
	        // The order matters. cl.loadConfig needs config.yml to exist, and createLang must run
	        // before loadConfiguration, which reads messages.yml.
	        getServer().getPluginManager().registerEvents(new ChatListener(), this);
	        cl.loadConfig();
	        createLang();
	        loadConfiguration();
	        // warnings.yml is copied last, and later reads reach it through getWarn, getMute and
	        // the list command.
	        createWarnings();
	        try {
				// Updater is given the version string from plugin.yml. An IOException is printed
				// and the plugin still finishes enabling.
				new Updater(getDescription().getVersion());
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // Pattern.quote is needed because | alone is regex alternation and would split between
	        // every character. Quoted, "foo|bar|baz" splits into 3 words.
	        _log.info("[" + this.getName() + "] Loaded " + ChatListener.stopwords.split(Pattern.quote("|")).length + " words");
	        // The command listener is registered after the word list and messages are loaded.
	        getServer().getPluginManager().registerEvents(new CmdListener(), this);
}
	
	/**
	 * Nothing to flush: every warning and mute change is saved to warnings.yml as soon as it
	 * happens.
	 */
	public void onDisable()
    {
            
    
    }
	
	/**
	 * Copies the bundled warnings.yml only on first run. It relies on the data folder that
	 * onEnable creates or finds.
	 */
	public void createWarnings() {
			File flang = new File(getDataFolder(),"/warnings.yml");
			if(!flang.exists()){  
						try(InputStream in = Main.class.getResourceAsStream("/warnings.yml");
						    OutputStream out = new FileOutputStream(flang)){
						  byte[] buf = new byte[1024];
						  int len;
						  while((len=in.read(buf))>0){
						    out.write(buf,0,len);          
						  }
						  out.close();
						}catch (Exception ex){
							ex.printStackTrace();
						}
			}  
	}
	
	/**
	 * Same first-run copy as createWarnings, for messages.yml. onEnable calls it before
	 * loadConfiguration reads that file.
	 */
	public void createLang() {
		File flang = new File(getDataFolder(),"/messages.yml");
		if(!flang.exists()){  
					try(InputStream in = Main.class.getResourceAsStream("/messages.yml");
					    OutputStream out = new FileOutputStream(flang)){
					  byte[] buf = new byte[1024];
					  int len;
					  while((len=in.read(buf))>0){
					    out.write(buf,0,len);          
					  }
					  out.close();
					}catch (Exception ex){
						ex.printStackTrace();
					}
		}  
	}
	/**
	 * Reads from disk on every call. A player or key that isn't there makes getInt return 0, so 0
	 * means "no warnings". It takes a plain name so the list command can pass section keys.
	 */
	public int getWarn(String player) {
		File flang = new File(getDataFolder(),"/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		return config2.getInt("Players." + player + ".warnings");
	}
	/**
	 * Stores i as the absolute count, not as an increment. createSection makes the player's key
	 * only where it is missing, so a stored mute entry is kept.
	 */
	public void writeWarn(Player player, int i) {
		File flang = new File(getDataFolder(),"/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		if (config2.getConfigurationSection("Players." + player.getName()) == null)
			config2.createSection("Players." + player.getName());
		config2.set("Players." + player.getName() + ".warnings", i);
		try {
			config2.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
        /**
         * Stores the current time in whole minutes since the epoch. Integer division truncates:
         * 125000 ms gives 125 s, then 2 minutes.
         */
        public void mute(Player player) 
        {
            File flang = new File(getDataFolder(),"/warnings.yml");
            config2 = YamlConfiguration.loadConfiguration(flang);
            config2.set("Players." + player.getName() + ".mute", System.currentTimeMillis()/1000/60);
            try {
			config2.save(flang);
            } 
            catch (IOException e) 
            {
			e.printStackTrace();
	    }
        }
        
         /**
          * Returns the stored minute stamp, or 0 when no mute key is present, as after unMute.
          */
         public int getMute(Player player) 
         {
            File flang = new File(getDataFolder(),"/warnings.yml");
            config2 = YamlConfiguration.loadConfiguration(flang);
            return config2.getInt("Players." + player.getName() + ".mute");
         }
        
        /**
         * Setting a path to null removes it from a Bukkit configuration, so the mute key
         * disappears while the warnings value stays.
         */
        public void unMute(Player player) 
        {
            File flang = new File(getDataFolder(),"/warnings.yml");
            config2 = YamlConfiguration.loadConfiguration(flang);
            config2.set("Players." + player.getName() + ".mute", null);
            try {
			config2.save(flang);
            } 
            catch (IOException e) 
            {
			e.printStackTrace();
	    }
        }
	/**
	 * Reloads every message from messages.yml. onEnable and the reload subcommand call it, and
	 * replies then use the translated texts.
	 */
	public void loadConfiguration() {
		File flang = new File(getDataFolder(),"/messages.yml");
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
                
                
		// Turns the & codes into section-sign codes. For example "&cStop &lnow" becomes "§cStop
		// §lnow". The seven patterns match different characters, so their order does not change
		// the result.
		for (int i = 0; i < messages.length; i++) {
			messages[i] = chatColorPattern.matcher(messages[i]).replaceAll("§$1");
			messages[i] = chatMagicPattern.matcher(messages[i]).replaceAll("§$1");
			messages[i] = chatBoldPattern.matcher(messages[i]).replaceAll("§$1");
			messages[i] = chatStrikethroughPattern.matcher(messages[i]).replaceAll("§$1");
			messages[i] = chatUnderlinePattern.matcher(messages[i]).replaceAll("§$1");
			messages[i] = chatItalicPattern.matcher(messages[i]).replaceAll("§$1");	
			messages[i] = chatResetPattern.matcher(messages[i]).replaceAll("§$1");	
		}

	}
	
	/**
	 * Operators pass every check. Other players need the exact node string.
	 */
	public static boolean hasPermission(Player player, String permission) {
        if (player.isOp()) 
        {           
            return true;
        }
 
        if (player.hasPermission(permission)) 
        {
            return true;
        } 
        else 
        {            
            return false;
        }
    }
	
	/**
	 * Only the most recent timer may clear the flag, so the task stored in taskId is cancelled
	 * before the flag is set again. The delay is in ticks at 20 per second: a floodtime of 3 gives
	 * 60 ticks.
	 */
	public static void floodTimer(final Player p) {
		Bukkit.getServer().getScheduler().cancelTask(ChatListener.getVars(p).taskId);
		ChatListener.getVars(p).flood = true;
		ChatListener.getVars(p).taskId = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(instanse, new Runnable() {
			public void run() {
				ChatListener.getVars(p).flood = false;
				
			}
		}, 20L * ChatListener.floodtime);
	}

	
	/**
	 * Always returns true, so Bukkit never prints the plugin.yml usage text. Players need the
	 * matching zalrilor node or op status, while the console skips permission checks.
	 */
	public boolean onCommand(CommandSender s, Command command, String label, String[] args)
    {
		// Rebuilt here so the help text uses this command's name and the current plugin version.
		help[0] = "ZalriLor v" + this.getDescription().getVersion() + " commands help:";
		help[1] = ChatColor.GRAY + "/" + command.getName() + " help" + ChatColor.GOLD + " - this page.";
		help[2] = ChatColor.GRAY + "/" + command.getName() + " add [WORD]" + ChatColor.GOLD + " - add new swearword [WORD]";
		help[3] = ChatColor.GRAY + "/" + command.getName() + " addwarn [PLAYER]" + ChatColor.GOLD + " - Add a warning to [PLAYER]";
		help[4] = ChatColor.GRAY + "/" + command.getName() + " removewarn [PLAYER]" + ChatColor.GOLD + " - Remove a warning to [PLAYER]";
		help[5] = ChatColor.GRAY + "/" + command.getName() + " export" + ChatColor.GOLD + " - Update list of swearwords to new version.";
		help[6] = ChatColor.GRAY + "/" + command.getName() + " list" + ChatColor.GOLD + " - The list of players with warnings.";
		help[7] = ChatColor.GRAY + "/" + command.getName() + " clear" + ChatColor.GOLD + " - clear warnings.";
		help[8] = ChatColor.GRAY + "/" + command.getName() + " reload" + ChatColor.GOLD + " - reload ZalriLor.";
		// A bare command with no subcommand shows the help lines.
		if (args.length == 0) {
            s.sendMessage(help);
            return true;
        }
            
        else {
        	
	        // reload rereads messages.yml and the word list but does not recreate deleted files.
	        // Players need zalrilor.reload, and the console replies through the logger.
	        if (args[0].equalsIgnoreCase("reload")) {
	        	if (s instanceof Player) {
		        	if (!hasPermission((Player) s, "zalrilor.reload")) {
		        		s.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
		        		return true;
		        	}
		        	loadConfiguration();
					cl.loadConfig();
		            // Same quoted split as in onEnable, so the reported count is the number of
		            // |-separated entries.
		            s.sendMessage("[" + plugin.getName() + "] Loaded " + ChatListener.stopwords.split(Pattern.quote("|")).length + " words");
		            s.sendMessage("[" + plugin.getName() + "] ZalriLor reloaded!");
		            
		            return true;
	        	}
	        	else {
		        	loadConfiguration();
		        	cl.loadConfig();
		        	_log.info("[" + plugin.getName() + "] Loaded " + ChatListener.stopwords.split(Pattern.quote("|")).length + " words");
		        	this.getLogger().info("ZalriLor reloaded!");
		        	return true;
	        	}
	        }
	        else if (args[0].equalsIgnoreCase("list")) {
	        	if (s instanceof Player) {
		        	if (!hasPermission((Player) s, "zalrilor.list")) {
		        		s.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
		        		return true;
		        	}
		        	File flang = new File(getDataFolder(),"/warnings.yml");
					config2 = YamlConfiguration.loadConfiguration(flang);
					// clear sets Players to an empty string, and this comparison treats that as an
					// empty list. Otherwise the direct child keys of Players are the warned player
					// names.
					if (!config2.get("Players").equals("")) {
						Set<String> list = config2.getConfigurationSection("Players").getKeys(false);
						s.sendMessage("[ZalriLor] List of warned players:");
						for(String st : list) {
							 // getWarn rereads warnings.yml for each name. Names whose count is 0,
							 // such as players with only a mute entry, are skipped.
							 if (getWarn(st) != 0) s.sendMessage(ChatColor.GRAY + st +ChatColor.RESET + " - " + ChatColor.GOLD + getWarn(st) + " warnings");

						}
						
					}
					else  {
						s.sendMessage("[ZalriLor] List is empty");
						return true;
					}
	                return true;
	        	}
	        	else {
		        	// Console path of list, the same as the player path but without a permission
		        	// check.
		        	File flang = new File(getDataFolder(),"/warnings.yml");
					config2 = YamlConfiguration.loadConfiguration(flang);
					if (!config2.get("Players").equals("")) {
						Set<String> list = config2.getConfigurationSection("Players").getKeys(false);
						s.sendMessage("[ZalriLor] List of warned players:");
						for(String st : list) {
							 if (getWarn(st) != 0) s.sendMessage(ChatColor.GRAY + st +ChatColor.RESET + " - " + ChatColor.GOLD + getWarn(st) + " warnings");

						}
						
					}
					else  {
						s.sendMessage("[ZalriLor] List is empty");
						return true;
					}
	                return true;
	        	}
	        }
	        	else if (args[0].equalsIgnoreCase("export")) {
	        		if (s instanceof Player) {
			        	if (!hasPermission((Player) s, "zalrilor.export")) {
			        		s.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
			        		return true;
			        	}
			        File flang = new File(getDataFolder(),"/config.yml");
					config2 = YamlConfiguration.loadConfiguration(flang);
					// isList tells the older list format apart from the current string. A string
					// value means nothing needs converting.
					if (config2.isList("Swearwords")) {
						List<String> list = config2.getStringList("Swearwords");
						String sw = "";
						for (int i = 0; i < list.size(); i++) {
								sw = sw + "|" + list.get(i);
							}
						// Joining with a leading | and then removing the first one turns
						// ["foo","bar"] into "|foo|bar", then "foo|bar".
						sw = sw.replaceFirst(Pattern.quote("|"), "");
						
						// The list is replaced by the joined string and written back to
						// config.yml. The in-memory stopwords is not changed here.
						config2.set("Swearwords", sw);
						try {
		 					config2.save(flang);
		 				} catch (IOException e) {
		 					e.printStackTrace();
		 				}
						s.sendMessage("[" + this.getName() + "] Exported " + list.size() + " words");
						return true;
					}
					else {
		 					s.sendMessage("[" + this.getName() + "] You are using new config");
			                return true;
					}

					}
	        		else {
			        // Console path of export, which does the same conversion without a permission
			        // check.
			        File flang = new File(getDataFolder(),"/config.yml");
					config2 = YamlConfiguration.loadConfiguration(flang);
						flang = new File(getDataFolder(),"/config.yml");
						config2 = YamlConfiguration.loadConfiguration(flang);
						if (config2.isList("Swearwords")) {
							List<String> list = config2.getStringList("Swearwords");
					 		String sw = "";
							for (int i = 0; i < list.size(); i++) {
									sw = sw + "|" + list.get(i);
								}
							sw = sw.replaceFirst(Pattern.quote("|"), "");
							
							config2.set("Swearwords", sw);
							try {
			 					config2.save(flang);
			 				} catch (IOException e) {
			 					e.printStackTrace();
			 				}
				                s.sendMessage("[" + this.getName() + "] Exported " + list.size() + " words");
			                return true;
						}
						else {
			 					s.sendMessage("[" + this.getName() + "] You are using new config");
				                return true;
						}

						
					
					}
	        		}
		            
		 		else if (args[0].equalsIgnoreCase("add")) {
		 			
		 			if (s instanceof Player) 
		 			{
		 				if (!hasPermission((Player) s, "zalrilor.addword")) {
			        		s.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
			        		return true;
			        	}
		 				if (args.length < 2) 
						{
		 					s.sendMessage("[" + plugin.getName() + "]" + ChatColor.DARK_RED + " Enter word!");
		 					return true;		 					
		 				}
				        // Whitespace is removed and the word is lowercased before the check and
				        // the append. containWord compares exactly, so stored entries must be
				        // lowercase for duplicates to be caught.
				        args[1] = args[1].replaceAll("\\s+", "");
				        // A word already in the list gets messages[0] and changes nothing.
				        if (containWord(args[1].toLowerCase())) {
		                                
				        	s.sendMessage("[" + plugin.getName() + "] " + messages[0]);
		                    return true;
				        }

 	
				 			// The in-memory string and config.yml are updated together, so the
				 			// word takes effect at once and also survives a restart. The config is
				 			// read again first, so edits made on disk since are kept.
				 			ChatListener.stopwords = ChatListener.stopwords
				 					+ "|" + args[1].toLowerCase().trim();
				 			reloadConfig();
				 			getConfig().set("Swearwords",
				 					ChatListener.stopwords);
				 			saveConfig();
				 			// Reloads again after saving so getConfig matches what was just
				 			// written.
				 			reloadConfig();
		                    s.sendMessage("[" + plugin.getName() + "] " + messages[1] + " "
		                                    + args[1].toLowerCase().trim());
		                    return true;
	                }
		 			else {
		 				// Console path of add, the same as the player path but without a
		 				// permission check.
		 				if (args.length < 2) 
						{
		 					s.sendMessage("[" + plugin.getName() + "]" + ChatColor.DARK_RED + " Enter word!");
		 					return true;		 					
		 				}
					        args[1] = args[1].replaceAll("\\s+", "");
				        if (containWord(args[1].toLowerCase())) {
		                                
	                        		s.sendMessage("[" + plugin.getName() + "] " + messages[0]);
		                    return true;
				        }

 	
				 			ChatListener.stopwords = ChatListener.stopwords
				 					+ "|" + args[1].toLowerCase().trim();
				 			reloadConfig();
				 			getConfig().set("Swearwords",
				 					ChatListener.stopwords);
				 			saveConfig();
				 			reloadConfig();
		                    s.sendMessage("[" + plugin.getName() + "] " + messages[1] + " "
		                                    + args[1].toLowerCase().trim());
		                    return true;
		 			}

		 			   
		 		}
			    else if (args[0].equalsIgnoreCase("help")) {
	                		// help shows the same lines as a bare command.
	                		s.sendMessage(help);
	                		return true;
	            		}
		  		
			    else if (args[0].equalsIgnoreCase("clear")) {
			    	if (s instanceof Player) {
			    		if (!hasPermission((Player) s, "zalrilor.clear")) {
			        		s.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
			        		return true;
			        	}
			    		File flang = new File(getDataFolder(),"/warnings.yml");
						config2 = YamlConfiguration.loadConfiguration(flang);
						// The whole Players section is replaced, so every player's warnings and
						// mute stamp are dropped at once.
						config2.set("Players", "");
	 					try {
		 					config2.save(flang);
		 				} catch (IOException e) {
		 					e.printStackTrace();
		 					// If the save fails the sender sees "Error!" and no success message.
		 					s.sendMessage("Error!");
		 					return true;
		 				}
		 				s.sendMessage("[" + plugin.getName() + "] Warnings cleared!");
		 				return true;
			    	}
			    	else {
			    		File flang = new File(getDataFolder(),"/warnings.yml");
						config2 = YamlConfiguration.loadConfiguration(flang);
						config2.set("Players", "");
	 					try {
		 					config2.save(flang);
		 				} catch (IOException e) {
		 					e.printStackTrace();
		 					s.sendMessage("Error!");
		 					return true;
		 				}
		 				s.sendMessage("[" + plugin.getName() + "] Warnings cleared!");
		 				return true;
			    	}


			    }
			    else if (args[0].equalsIgnoreCase("addwarn")) {
			    	// addwarn needs zalrilor.addwarn for players. The target must be online,
			    	// because getPlayer returns null otherwise, which gives messages[4].
			    	if (s instanceof Player) {
		 			
		 			if (!hasPermission((Player) s, "zalrilor.addwarn")) {
		        		s.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
		        		return true;
		        	}
			        	if (args.length < 2) 
						{
							if (s instanceof Player) 
							{
					 		s.sendMessage("[" + plugin.getName() + "]" + ChatColor.DARK_RED + " Enter nick!");
							return true;
							} 
							else 
							{
								this.getLogger().info("Invalid command!");
								return true;
							}
						}
						// Whitespace is stripped from the nick before the lookup.
						args[1] = args[1].replaceAll("\\s+", "");
						Player player = Bukkit.getServer().getPlayer(args[1]);
						if (player != null) 
						{
						 // changeWarns is called with true when adding a warning, and false in
						 // removewarn.
						 ChatListener.changeWarns(player, true);
							if (s instanceof Player) { 
								s.sendMessage("[ZalriLor] " + messages[2] + " " + player.getDisplayName());
								return true;
							}
							else {
										// Console senders get the confirmation in the server log,
										// not through sendMessage.
										_log.info( messages[2] + " " + player.getDisplayName());
										return true;
							}
				        }
				        else {
                                                   
                                    s.sendMessage("[ZalriLor] " + messages[4]);
                                    return true;
				        }
		 			}
		 			else {
		 				// Console path of addwarn, the same except for the missing permission
		 				// check.
		 				if (args.length < 2) 
						{
							if (s instanceof Player) 
							{
					 		s.sendMessage("[" + plugin.getName() + "]" + ChatColor.DARK_RED + " Enter nick!");
							return true;
							} 
							else 
							{
								this.getLogger().info("Invalid command!");
								return true;
							}
						}
						args[1] = args[1].replaceAll("\\s+", "");
						Player player = Bukkit.getServer().getPlayer(args[1]);
						if (player != null) 
						{
						 ChatListener.changeWarns(player, true);
							if (s instanceof Player) { 
								s.sendMessage("[ZalriLor] " + messages[2] + " " + player.getDisplayName());
								return true;
							}
							else {
										_log.info( messages[2] + " " + player.getDisplayName());
										return true;
							}
				        }
				        else {
                                            
                                            s.sendMessage("[ZalriLor] " + messages[4]);
                                            return true;
				        }
		 				
		 			}



}
			    	
			    else if (args[0].equalsIgnoreCase("removewarn")) {
			    	// removewarn needs zalrilor.removewarn for players, and the target must be
			    	// online.
			    	if (s instanceof Player) {
			 			if (!hasPermission((Player) s, "zalrilor.removewarn")) {
			        		s.sendMessage(ChatColor.RED + "You don't have permissions for this command!");
			        		return true;
			        	}
			 			if (args.length < 2) 
						{
							s.sendMessage("[" + plugin.getName() + "]" + ChatColor.DARK_RED + " Enter nick!");
							return true;
						}
						args[1] = args[1].replaceAll("\\s+", "");
						Player player = Bukkit.getServer().getPlayer(args[1]);
						if (player != null) 
						{
							// changeWarns is called only when the stored count is not 0. At 0 the
							// reply is messages[5] and nothing is written.
							if (getWarn(player.getName()) != 0) 
								{
									ChatListener.changeWarns(player, false);
								}
							else {
                                                        
                                                s.sendMessage("[ZalriLor] " + messages[5]);
                                                return true;
								}

							if (s instanceof Player) { 
								s.sendMessage("[ZalriLor] " + messages[3] + " " + player.getDisplayName());
								return true;
							}
							else {
								_log.info( messages[3] + " " + player.getDisplayName());
								return true;
							}
				        }
				        else {
                                    
                                    s.sendMessage("[ZalriLor] " + messages[4]);
                                    return true;
				        }
			    	}
			 		else 
			 		{
			 			// Console path of removewarn, the same except for the permission check.
			 			if (args.length < 2) 
						{
							s.sendMessage("[" + plugin.getName() + "]" + ChatColor.DARK_RED + " Enter nick!");
							return true;
						}
						args[1] = args[1].replaceAll("\\s+", "");
						Player player = Bukkit.getServer().getPlayer(args[1]);
						if (player != null) 
						{
							if (getWarn(player.getName()) != 0) 
								{
									ChatListener.changeWarns(player, false);
								}
							else {
                                                        
                                                s.sendMessage("[ZalriLor] " + messages[5]);
                                                return true;
								}

							if (s instanceof Player) { 
								s.sendMessage("[ZalriLor] " + messages[3] + " " + player.getDisplayName());
								return true;
							}
							else {
								_log.info( messages[3] + " " + player.getDisplayName());
								return true;
							}
				        }
				        else {
                                    
                                    s.sendMessage("[ZalriLor] " + messages[4]);
                                    return true;
				        }
			 		}
}
				else {
						// Any unknown subcommand shows the help lines, not an error.
						s.sendMessage(help);
						return true;
				}
}
	        }

	/**
	 * Checks for an exact, case-sensitive match against each |-separated entry. With "foo|bar",
	 * "bar" matches and "ba" does not. The string is split again on every loop pass.
	 */
	public boolean containWord(String s)
	{
		for (int i = 0; i < ChatListener.stopwords.split(Pattern.quote("|")).length; i++)
		{
			if(ChatListener.stopwords.split(Pattern.quote("|"))[i].equals(s)) return true;
		}	
		return false;
		
	}
	
}
