CREATE TABLE chathistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, msg TEXT, date TEXT, fro TEXT, type TEXT, receive TEXT, time TEXT, filePath TEXT, muc TEXT, msgstatus TEXT, remarkmuc TEXT, filesize TEXT, filestatus TEXT);
CREATE TABLE tbAddressRelateList (_id INTEGER PRIMARY KEY AUTOINCREMENT, friendid INTEGER, realname TEXT, phonenum TEXT, relatestatus INTEGER, ispass INTEGER, issame INTEGER);
CREATE TABLE tbnotifylist (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, type INTEGER, content TEXT, time TEXT);
