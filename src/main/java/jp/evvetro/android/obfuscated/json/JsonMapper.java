package jp.evvetro.android.obfuscated.json;

public class JsonMapper {
}
