/*
 * An empty subclass of Main that adds no members of its own.
 */
package ru.telbemex.monstershooter.lite;

import ru.telbemex.hunt.Main;

public class Hunter extends Main {}
