/*
 * Parses a gateway JSON reply into an ordered list of world servers and offers the first one as
 * the default. The constructor walks the "worlds" array in order and builds one WorldServer from
 * each entry's ip, port, status and players fields. If the array or any of those fields is missing
 * or cannot be converted, org.json throws JSONException out of the constructor, so no partly
 * filled event is returned. WorldServer's constructor is private, so only this parsing loop
 * creates instances.
 */
package com.ixvara.maze.client.events;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayConnectEvent {
    private List<WorldServer> mServers = new ArrayList<WorldServer>();

    public GatewayConnectEvent(JSONObject gatewayResponse) throws JSONException {
        JSONArray worldsArray = gatewayResponse.getJSONArray("worlds");
        for(int i =0;i<worldsArray.length();i++) {
            JSONObject worldJson = worldsArray.getJSONObject(i);
            mServers.add(new WorldServer(
                    worldJson.getString("ip"),
                    worldJson.getInt("port"),
                    worldJson.getString("status"),
                    worldJson.getInt("players")
            ));
        }
    }

    public WorldServer getDefaultWorldServer() {
        // Returns null when the worlds array was empty; otherwise returns the entry that came
        // first in the reply.
        return mServers.size() > 0 ? mServers.get(0) : null;
    }


    public static class WorldServer {
        private String mServerHost;
        private int mServerPort;
        private String mStatus;
        private int mPlayers;

        private WorldServer(String serverHost, int serverPort, String status, int players) {
            mServerHost = serverHost;
            mServerPort = serverPort;
            mStatus = status;
            mPlayers = players;
        }

        public String getServerHost() {
            return mServerHost;
        }

        public int getServerPort() {
            return mServerPort;
        }

        public String getStatus() {
            return mStatus;
        }

        public int getPlayers() {
            return mPlayers;
        }

    }
}
