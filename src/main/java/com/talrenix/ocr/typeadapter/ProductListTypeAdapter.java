/*
 * Gson deserializer for product lists that accepts either a JSON array or a string that holds
 * JSON. A primitive is parsed once more with JsonParser, and then a fresh Gson maps the result to
 * the requested list type.
 */
package com.talrenix.ocr.typeadapter;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talrenix.ocr.bean.Product;

import java.lang.reflect.Type;
import java.util.List;

public class ProductListTypeAdapter implements JsonDeserializer<List<Product>> {
    @Override
    public List<Product> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new Gson().fromJson(json.isJsonPrimitive() ? JsonParser.parseString(json.getAsString()) : json, typeOfT);
    }
}
