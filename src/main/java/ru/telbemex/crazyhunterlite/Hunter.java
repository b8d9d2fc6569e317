/*
 * Lite-edition subclass adding no members; everything it does is inherited from Main.
 */
package ru.telbemex.crazyhunterlite;

import ru.telbemex.hunt.Main;

public class Hunter extends Main {
	
}
