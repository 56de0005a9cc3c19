package ru.zalrilor;

/**
 * Обьект для хранения переменных игроков
 * */
public class Vars {
	
	/**Флаг нарушения в сообщении*/
	public boolean warn;
	/**Переменная наличия нецензурщины в сообщении*/
	public boolean swear;
	/**
	 * Not read or written anywhere.
	 */
	public int i = 0;
	/**Текст последнего сообщения для проверки на флуд*/
	public String messageText;
	/**
	 * Not read or written anywhere.
	 */
	public int ch = 0;
	
	
}
