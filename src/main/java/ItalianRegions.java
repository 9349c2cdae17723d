public class ItalianRegions {
  /*
   * Lista delle regioni
   */
  private String[] regions={
      "Abruzzo","Basilicata",
      "Calabria","Campania",
      "Emilia Romagna","Friuli Venezia Giulia",
      "Lazio","Liguria",
      "Lombardia","Marche",
      "Molise","Puglia",
      "Piemonte","Sardegna",
      "Sicilia","Toscana",
      "Trentino Alto Adige","Umbria",
      "Valle d'Aosta","Veneto",
      "Rep. di S.Marino"
       };
   /*
    * Lista delle rispettive province
    */ 
  private String[] provinces={
      "Chieti;L'Aquila;Teramo;Pescara",
      "Matera;Potenza",
      "Catanzaro;Cosenza;Crotone;ReggioCalabria;ViboValentia",
      "Avellino;Benevento;Caserta;Napoli;Salerno",
      "Bologna;Ferrara;Forlì;Modena;Parma;Piacenza;Ravenna;ReggioEmilia;Rimini",
      "Gorizia;Pordenone;Trieste;Udine",
      "Frosinone;Latina;Rieti;Roma;Viterbo",
      "Genova;Imperia;LaSpezia;Savona",
      "Bergamo;Biella;Brescia;Como;Cremona;Lecco;Milano;Pavia;Sondrio;Varese",
      "Ancona;AscoliPiceno;Macerata;Pesaro;Urbino",
      "Campobasso;Isernia",
      "Bari;Brindisi;Foggia;Lecce;Taranto",
      "Alessandria;Asti;Cuneo;Novara;Torino;Verbania;Vercelli",
      "Cagliari;Nuoro;Oristano;Sassari",
      "Agrigento;Caltanissetta;Catania;Enna;Messina;Palermo;Ragusa;Siracusa;Trapani",
      "Arezzo;Firenze;Grosseto;Livorno;Lucca;Massa;Pisa;Pistoia;Siena",
      "Bolzano;Trento",
      "Perugia;Terni",
      "Aosta",
      "Padova;Rovigo;Treviso;Venezia;Verona;Vicenza",
      "S.Marino500m"
  };

  public ItalianRegions(MeteoCanvas c){}

  public String[] getRegions(){return regions;}

  /*
   * Metodo per ritornare la lista delle provincie della regione indicada come parametro
   */
  public String[] getProvinces(String r){
    String[] p=null;
    int ix=0;
    int count=0;
    int start=0;
    int end=0;
    /*
     * Prendi l'indice della regione di riferimento
     */
    for(ix=0;ix<regions.length;ix++){
      // r must match an entry exactly, including case; otherwise ix ends at regions.length and
      // provinces[ix] throws. provinces must keep the same order as regions.
      if(regions[ix].equals(r)){
        break;
      }
    }
    /*
     * Conta le provincie i prendi l'array
     */
    do{
      // When no further ';' is found, indexOf gives -1, start++ turns it into 0 and the loop
      // stops, so count ends up as the number of separators.
      if((start=provinces[ix].indexOf(';',start))>-1){
        count++;
      }
      start++;
    }while(start!=0);
    // One slot more than separators, e.g. "Matera;Potenza" has 1 ';' and yields 2 names.
    p=new String[count+1];
    count=0;
    start=0;
    do{
      // The last name has no trailing ';', so it ends at the string's length.
      if((end=provinces[ix].indexOf(';',start))==-1){
        end=provinces[ix].length();
      }
      try{
        p[count]=provinces[ix].substring(start,end);
      }
      catch(IndexOutOfBoundsException e) {
        e.printStackTrace();
      }
      start=end+1;
      count++;
    }while(start<provinces[ix].length());
    return p;
  };

  public boolean isReady(){return true;};
  
}
