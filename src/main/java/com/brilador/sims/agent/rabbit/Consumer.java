/*
 * Declares an entry-point main method whose body does nothing.
 */
package com.brilador.sims.agent.rabbit;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class Consumer
{
	public static void main(String... args) throws IOException, TimeoutException
	{
	}

}
