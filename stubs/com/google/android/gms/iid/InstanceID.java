// Stand-in for Google Play services' InstanceID (the GCM server issues tokens on a phone).
// This instance gets a random id, kept in its own preferences file; a token is issued from that id,
// the sender and the scope, so the same sender gets the same token until the id changes.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID
{
	private final String id;

	private InstanceID(String id)
	{
		this.id = id;
	}

	public static InstanceID getInstance(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			sp.edit().putString("id", id).commit();
		}
		return new InstanceID(id);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
	{
		if (authorizedEntity == null || authorizedEntity.isEmpty())
			throw new IOException("INVALID_SENDER");
		String issued = UUID.nameUUIDFromBytes((id + "/" + authorizedEntity + "/" + scope).getBytes(StandardCharsets.UTF_8)).toString();
		return id.substring(0, 8) + ":" + issued;
	}
}
