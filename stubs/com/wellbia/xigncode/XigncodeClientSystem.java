package com.wellbia.xigncode;

/**
 * Stand-in for the anti-cheat engine, which is not here: the callback the engine reports to.
 */
public class XigncodeClientSystem {
	public interface Callback {
		void OnHackDetected(int code, String message);

		void OnLog(String message);

		int SendPacket(byte[] packet);
	}
}
