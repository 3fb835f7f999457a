/*
 * Part of the backend stand-in (see BackendServer): what the app asks for at start-up: the remote
 * config flags ("config"), this device's id ("devices"), the app version ("app_version"), the
 * Lua video-parser version ("lua") and the parse reports, the game server list ("servers") and
 * the device report.
 */
package standin.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class Config {

    static void register(final BackendServer backend) {
        // the remote config flags: key -> string value (UcmManager)
        backend.register("ucm.getconfig", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return backend.object("config");
            }
        });
        // this device's id, the same for the same device (params[imei_idfa] and params[mac])
        backend.register("device.getdeviceid", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String imei = BackendServer.param(params, "imei_idfa");
                String mac = BackendServer.param(params, "mac");
                String key = BackendServer.md5((imei == null ? "" : imei) + "|" + (mac == null ? "" : mac));
                JSONObject device = backend.find("devices", "key", key);
                if (device == null || (imei == null && mac == null)) {
                    device = new JSONObject(true);
                    device.put("key", key);
                    device.put("device_id", "D" + backend.randomHex(8));
                    device.put("cpu", BackendServer.param(params, "cpu"));
                    device.put("operator", BackendServer.param(params, "operator"));
                    device.put("time", String.valueOf(BackendServer.now()));
                    backend.list("devices").add(device);
                }
                JSONObject data = new JSONObject(true);
                data.put("device_id", device.getString("device_id"));
                return data;
            }
        });
        // the device details reported once an install (params[data], a JSON object)
        backend.register("device.report", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONObject report = new JSONObject(true);
                report.put("id", backend.nextId("device_reports", "id"));
                report.put("data", BackendServer.param(params, "data"));
                report.put("time", String.valueOf(BackendServer.now()));
                backend.list("device_reports").add(report);
                return true;
            }
        });
        // whether a newer app version is out than params[version_code]
        backend.register("version.check", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONObject latest = backend.object("app_version");
                long current = BackendServer.paramLong(params, 0, "version_code");
                boolean newer = latest.getLongValue("version_code") > current;
                JSONObject data = new JSONObject(true);
                data.put("has_update", newer ? 1 : 0);
                data.put("force", newer && latest.getLongValue("min_version_code") > current ? 1 : 0);
                data.put("version", latest.getString("version"));
                data.put("url", newer ? latest.getString("url") : "");
                data.put("desc", latest.getString("desc"));
                return data;
            }
        });
        // the Lua video-parser update check: params[ver] is the installed version
        backend.register("luaupdate", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return parserUpdate(backend, BackendServer.param(params, "ver"));
            }
        });
        // a video parse result (params[ver], id, data, url, network, ...); the reply tells at its
        // top level whether a newer parser is out (update, url, ver)
        backend.register("video.report", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONObject report = new JSONObject(true);
                report.put("id", backend.nextId("parse_reports", "id"));
                for (String key : new String[]{"ver", "id", "data", "url", "network", "script_empyt"}) {
                    report.put(key, BackendServer.param(params, key));
                }
                report.put("time", String.valueOf(BackendServer.now()));
                backend.list("parse_reports").add(report);
                JSONObject update = parserUpdate(backend, BackendServer.param(params, "ver"));
                BackendServer.Reply reply = new BackendServer.Reply(report.getString("id"));
                for (Map.Entry<String, Object> entry : update.entrySet()) {
                    reply.put(entry.getKey(), entry.getValue());
                }
                return reply;
            }
        });
        backend.register("video.reportinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONObject report = new JSONObject(true);
                report.put("id", backend.nextId("parse_reports", "id"));
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (!"api".equals(param.getKey()) && !param.getKey().startsWith("_")) {
                        report.put(param.getKey(), param.getValue());
                    }
                }
                report.put("time", String.valueOf(BackendServer.now()));
                backend.list("parse_reports").add(report);
                return report.getString("id");
            }
        });
        // the game servers to choose from, per platform and login kind
        backend.register("gameserviceinfo.getservicelist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return backend.object("servers");
            }
        });
    }

    /**
     * {update, url, ver}: "true" with the address of the newer parser when the state's parser is
     * newer than the version the app has.
     */
    static JSONObject parserUpdate(BackendServer backend, String installed) {
        JSONObject lua = backend.object("lua");
        boolean newer = BackendServer.toLong(lua.getString("ver"), 0) > BackendServer.toLong(installed, 0);
        JSONObject data = new JSONObject(true);
        data.put("update", newer ? "true" : "false");
        data.put("ver", lua.getString("ver"));
        data.put("url", newer ? "${server}files/" + parserFile(backend) : "");
        return data;
    }

    /**
     * The id under "/files/" of the state's parser, stored on first use (and again after a new
     * version is released) as the app takes it: a 7z package holding the script as main.lua.
     */
    private static String parserFile(BackendServer backend) {
        JSONObject lua = backend.object("lua");
        String fileId = lua.getString("file_id");
        if (fileId == null || backend.file(fileId) == null) {
            byte[] script = lua.getString("script").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            fileId = backend.store("video_parser_" + lua.getString("ver") + ".7z", "application/x-7z-compressed",
                    sevenZip("main.lua", script)).id;
            lua.put("file_id", fileId);
        }
        return fileId;
    }

    /** The operators publish the state's parser script as version ver (see BackendServer.releaseParser). */
    static void releaseParser(BackendServer backend, String ver) {
        JSONObject lua = backend.object("lua");
        lua.put("ver", ver);
        lua.remove("file_id");
    }

    /**
     * The operators switch the Dolit site parser on and publish its script (state "dolit_script")
     * as version: the remote config then names the version and the address of a zip holding the
     * script.
     */
    static void releaseDolitScript(BackendServer backend, int version) {
        JSONObject script = backend.object("dolit_script");
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry(script.getString("name")));
            out.write(script.getString("content").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        String fileId = backend.store("dolit_script_" + version + ".zip", "application/zip", zip.toByteArray()).id;
        JSONObject dolit = new JSONObject(true);
        dolit.put("version", version);
        dolit.put("url", "${server}files/" + fileId);
        JSONObject parser = new JSONObject(true);
        parser.put("dolit_script", dolit);
        JSONObject config = backend.object("config");
        config.put("f_switch_dolit_script", "1");
        config.put("f_config_video_parser", parser.toJSONString());
    }

    private static byte[] sevenZip(String name, byte[] content) {
        org.apache.commons.compress.utils.SeekableInMemoryByteChannel channel =
                new org.apache.commons.compress.utils.SeekableInMemoryByteChannel();
        try (org.apache.commons.compress.archivers.sevenz.SevenZOutputFile out =
                     new org.apache.commons.compress.archivers.sevenz.SevenZOutputFile(channel)) {
            org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry entry = new org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry();
            entry.setName(name);
            entry.setSize(content.length);
            out.putArchiveEntry(entry);
            out.write(content);
            out.closeArchiveEntry();
            out.finish();
            return java.util.Arrays.copyOf(channel.array(), (int) channel.size());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
